/*
 * Speech bubble editor that loads a BubbleTagData from its arguments, binds the edit views and the
 * audio panel, and applies the saved style. On Done it stops audio, packs the text, clip and style
 * into a new BubbleTagData, returns it as the activity's OK result, and finishes the activity.
 * Cancel stops audio and finishes without setting a result. Bubble backgrounds are picked from
 * bubbleBackgrounds, with the row chosen by whether a clip exists and the column by the bubble
 * index.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.sdk.R;

public class SpeechBubbleEditFragment extends AbstractBubbleEditFragment implements View.OnClickListener {
    /**
     * Row 0 holds the no-audio backgrounds and row 1 the audio ones, with six styles per row, so a
     * bubble index must be 0 to 5.
     */
    public static final int[][] bubbleBackgrounds = new int[][] {
            new int[] {
                    R.drawable.speech_bubble_1_noaudio,
                    R.drawable.speech_bubble_2_noaudio,
                    R.drawable.speech_bubble_3_noaudio,
                    R.drawable.speech_bubble_4_noaudio,
                    R.drawable.speech_bubble_5_noaudio,
                    R.drawable.speech_bubble_6_noaudio,
            },
            new int[] {
                    R.drawable.speech_bubble_1,
                    R.drawable.speech_bubble_2,
                    R.drawable.speech_bubble_3,
                    R.drawable.speech_bubble_4,
                    R.drawable.speech_bubble_5,
                    R.drawable.speech_bubble_6,
            },
    };

    private int bubbleIndex = 0;
    private String bubbleText = "";

    private View rootView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ResizeLinearLayout rootLayout;
    private FrameLayout voiceTextLayout;

    @Override
    protected int getTitleResId() {
        return R.string.Speech_Bubble;
    }

    /**
     * Reached through KeyboardHandler when the layout shrinks; the voice text area is hidden in
     * its place.
     */
    @Override
    protected void showStylePanel() {
        stylePanel.setVisibility(View.VISIBLE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showVoicePanel() {
        stylePanel.setVisibility(View.GONE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments tagData stays null, and onCreateView reads it unguarded, so the
        // fragment needs the "BubbleTagData" argument.
        if (getArguments() != null) {
            tagData = getArguments().getParcelable("BubbleTagData");
            bubbleIndex = tagData.bubbleIndex;
            bubbleText = tagData.bubbleText;
            audioPath = tagData.audioPath;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);

        rootLayout = rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }

        voiceTextLayout = rootView.findViewById(R.id.fl_voice_text);
        editText = rootView.findViewById(R.id.edt_bubble_text);
        // recordPanel is bound and given its listener before loadAudioDuration, which calls
        // recordPanel.showTime.
        recordPanel = rootView.findViewById(R.id.audio_rec_panel);
        if (recordPanel != null) {
            recordPanel.setOnEventListener(this);
            recordPanel.setVisibility(View.VISIBLE);
        }
        editText.setText(tagData.bubbleText);

        // An existing clip puts the panel straight into its done state, showing the clip's length.
        if (audioPath != null) {
            loadAudioDuration();
        }

        // stylePanel must be assigned before applyStyle, which updates it.
        stylePanel = rootView.findViewById(R.id.textPanel);
        stylePanel.setListener(this);

        applyStyle();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            // The left button starts out selected.
            leftButton.setSelected(true);
        }
        rightButton = view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        if (audioPath != null) {
            loadAudioDuration();
        }

        if (!TextUtils.isEmpty(tagData.bubbleText)) {
            editText.setText(tagData.bubbleText);
        }

        // Row 0 is the no-audio set; the audio variant is only chosen when the result is built on
        // Done.
        final int[] bubbleIds = bubbleBackgrounds[0];
        editText.setBackgroundResource(bubbleIds[tagData.bubbleIndex]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editText != null) {
            editText.requestFocus();
            // The soft keyboard is requested 500 ms after resume. The activity check covers a
            // fragment that was detached in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            onCancelClicked();
        } else if (id == R.id.btn_right_text) {
            onDoneClicked();
        }
    }

    private void onCancelClicked() {
        releaseAudio();
        closeEditor();
    }

    /**
     * Audio is stopped before the result is built. hasAudio comes only from audioPath, so after a
     * delete it is false and row 0 supplies the background. The style fields are copied from
     * tagData as the style callbacks left it.
     */
    private void onDoneClicked() {
        releaseAudio();

        BubbleTagData bubbleTagData = new BubbleTagData(true);
        bubbleTagData.audioPath = audioPath;
        bubbleTagData.hasAudio = audioPath != null;
        bubbleTagData.bubbleText = editText.getText().toString();
        final int[] bubbleIds = bubbleBackgrounds[bubbleTagData.hasAudio ? 1 : 0];
        bubbleTagData.bubbleResId = bubbleIds[bubbleIndex];
        bubbleTagData.bold = tagData.bold;
        bubbleTagData.italic = tagData.italic;
        bubbleTagData.textSize = tagData.textSize;
        bubbleTagData.fontColor = tagData.fontColor;
        bubbleTagData.outlineColor = tagData.outlineColor;
        bubbleTagData.fontName = tagData.fontName;
        bubbleTagData.align = tagData.align;
        bubbleTagData.bubbleIndex = tagData.bubbleIndex;
        bubbleTagData.copyFrom(tagData);

        Intent intent = new Intent();
        intent.putExtra("BubbleTagData", bubbleTagData);
        // The result intent carries the new model under the same "BubbleTagData" key that onCreate
        // reads.
        getActivity().setResult(Activity.RESULT_OK, intent);

        closeEditor();
    }

    /**
     * Finishes the host activity, which also ends this editor.
     */
    protected void closeEditor() {
        getActivity().finish();
    }

}
