/*
 * Shows a screen of text-tag, voice-tag and speech-bubble buttons and, when one is tapped, passes
 * the BubbleTagData on to the matching editor screen. onCreate takes the BubbleTagData from the
 * fragment arguments, and onCreateView sends all sixteen buttons to onClick. onClick turns the
 * tapped view id into a kind and an index and calls openBubbleEditor. openBubbleEditor writes that
 * choice into the same object, starts the editor activity with result forwarding and finishes this
 * activity, so the editor's result goes back to whoever opened this screen.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BubbleSelectFragment extends Fragment implements View.OnClickListener, ActionBarProvider {
    private View rootView;

    private BubbleTagData bubbleTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that carry a BubbleTagData under this key; a null getArguments()
        // would throw here. The object read here is the one openBubbleEditor later changes and
        // passes on.
        bubbleTag = (BubbleTagData) getArguments().getParcelable("BubbleTagData");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below, because a null result from
        // findViewById would throw when its listener is set.
        rootView = inflater.inflate(R.layout.fragment_bubble, container, false);

        // Five text-tag buttons, five voice-tag buttons and six speech-bubble buttons all go to
        // onClick.
        rootView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);

        rootView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);

        rootView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // btn_right_text finishes the activity without opening an editor.
        if (viewId == R.id.btn_right_text) {
            closeActivity();
        } else if (viewId == R.id.imgb_text_tag_text
                || viewId == R.id.imgb_good_tag_text
                || viewId == R.id.imgb_like_tag_text
                || viewId == R.id.imgb_warning_tag_text
                || viewId == R.id.imgb_question_tag_text) {
            // The index follows the column order of TagEditFragment.TEXT_ICONS (text, good,
            // warning, question, like), not the order the ids are tested in. For example,
            // imgb_warning_tag_text gives 2 and opens with TEXT_ICONS[0][2], the row-0 warning
            // text icon.
            int index = 0;
            if (viewId == R.id.imgb_good_tag_text) {
                index = 1;
            } else if (viewId == R.id.imgb_warning_tag_text) {
                index = 2;
            } else if (viewId == R.id.imgb_question_tag_text) {
                index = 3;
            } else if (viewId == R.id.imgb_like_tag_text) {
                index = 4;
            }
            // isVoice false sets hasAudio false, which TagEditFragment reads into isVoiceTag, so
            // the editor opens in text mode.
            openBubbleEditor(false, false, TagEditFragment.TEXT_ICONS[0][index], index, TagEditFragment.class.getName());
        } else if (viewId == R.id.imgb_voice_tag_voice
                || viewId == R.id.imgb_good_tag_voice
                || viewId == R.id.imgb_like_tag_voice
                || viewId == R.id.imgb_warning_tag_voice
                || viewId == R.id.imgb_questions_tag_voice) {
            // Uses the same mapping as the text tags, but with the voice button ids and
            // VOICE_ICONS; imgb_questions_tag_voice gives 3.
            int index = 0;
            if (viewId == R.id.imgb_good_tag_voice) {
                index = 1;
            } else if (viewId == R.id.imgb_warning_tag_voice) {
                index = 2;
            } else if (viewId == R.id.imgb_questions_tag_voice) {
                index = 3;
            } else if (viewId == R.id.imgb_like_tag_voice) {
                index = 4;
            }
            // isVoice true makes TagEditFragment show its recorder panel and hide its text field.
            openBubbleEditor(false, true, TagEditFragment.VOICE_ICONS[0][index], index, TagEditFragment.class.getName());
        } else if (viewId == R.id.imgb_bubble1
                || viewId == R.id.imgb_bubble2
                || viewId == R.id.imgb_bubble3
                || viewId == R.id.imgb_bubble4
                || viewId == R.id.imgb_bubble5
                || viewId == R.id.imgb_bubble6) {
            // The six bubble buttons map to indexes 0 to 5 of row 0 of
            // SpeechBubbleEditFragment.bubbleBackgrounds; for example, imgb_bubble4 gives 3.
            int index = 0;
            if (viewId == R.id.imgb_bubble2) {
                index = 1;
            } else if (viewId == R.id.imgb_bubble3) {
                index = 2;
            } else if (viewId == R.id.imgb_bubble4) {
                index = 3;
            } else if (viewId == R.id.imgb_bubble5) {
                index = 4;
            } else if (viewId == R.id.imgb_bubble6) {
                index = 5;
            }
            openBubbleEditor(true, false, SpeechBubbleEditFragment.bubbleBackgrounds[0][index], index, SpeechBubbleEditFragment.class.getName());
        }

        // Every click that reaches onClick ends by finishing the activity, whether or not a branch
        // matched.
        closeActivity();
    }

    protected void closeActivity() {
        getActivity().finish();
    }

    protected void openBubbleEditor(boolean isBubble, boolean isVoice, int resId, int index, String targetClassName) {
        // Writes the choice into the BubbleTagData read in onCreate. Only hasAudio, bubbleResId
        // and bubbleIndex change here; the other fields pass through as they came in.
        bubbleTag.hasAudio = isVoice;
        bubbleTag.bubbleResId = resId;
        bubbleTag.bubbleIndex = index;

        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", bubbleTag);
        // FLAG_ACTIVITY_FORWARD_RESULT hands the editor's result to the activity that started this
        // one, which is why this activity can finish right after starting the editor.
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), targetClassName,
                args, targetClassName, false, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTargetRequestCode();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isCreation) {
        // The returned config calls the protected configureActionBar each time it configures a
        // bar, so overriding that method changes the bar.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                BubbleSelectFragment.this.configureActionBar(actionBar);
            }
        };
    }

    /**
     * The bar shows a title, a right text button labelled Cancel and the right button.
     */
    protected void configureActionBar(ActionBarView actionBar) {
        actionBar.setTitle(R.string.Bubbles_and_Tags);
        actionBar.showRightTextButton(R.string.Cancel);
        actionBar.showRightButton();
    }
}
