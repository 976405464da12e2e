/*
 * A RecyclerView adapter that lists signees with an avatar, a name, a completion badge and a
 * per-row color, and tracks one selected row. Tapping a row or calling selectSignee changes the
 * selection and rebinds every row. The SignerSelectListener is called from the selected row's
 * bind, so any rebind of that row repeats the callback unless refreshSilently suppressed it. The
 * autoSelected argument is false only for the first callback after selectSignee. setSignees only
 * swaps the list, so the caller must notify the adapter.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.annotation.element.ElementInfo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.avatar.CircleTransform;
import com.belrazo.binder.ui.avatar.InitialsDrawable;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SigneeListAdapter extends RecyclerView.Adapter {
    private List<Signee> signees = new ArrayList<>();
    /**
     * Starts at 0, so the first row is selected and reported on its first bind; it is not reset
     * when the list is replaced.
     */
    private int selectedPosition = 0;
    /**
     * Passed as autoSelected; selectSignee clears it and the next callback sets it back to true.
     */
    private boolean autoSelectPending = true;
    /**
     * Set by refreshSilently and cleared the next time the selected row binds, whether or not a
     * callback was due.
     */
    private boolean suppressCallback = false;
    private SignerSelectListener listener;
    private String[] signerColors;

    public SigneeListAdapter() {
        // Colors are indexed by row position, wrapping around when there are more signees than
        // colors.
        signerColors = SdkDelegate.getContext().getResources().getStringArray(R.array.signer_color);
    }
    public void setSignees(List<Signee> sigees) {
        // Stores the caller's list itself rather than a copy, with no notify and no change to
        // selectedPosition.
        signees = sigees;
    }

    public void setListener(SignerSelectListener signerListener) {
        listener = signerListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SigneeViewHolder)holder, position);
    }

    public SigneeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(SdkDelegate.getContext()).inflate(R.layout.signee_list_item, parent, false);
        return new SigneeViewHolder(view);
    }

    public void bindViewHolder(final SigneeViewHolder holder, final int position) {
        final Signee item = signees.get(position);
        // Rows with no signee or no actor return early and keep whatever the recycled holder
        // showed before.
        if (item == null) {
            return;
        }
        final Member member = item.getActor();
        if (member == null) {
            return;
        }

        // Both branches load into the same CircleTransform in the row's color, use
        // InitialsDrawable from the member's index letter as placeholder and error image, and skip
        // disk caching. Anonymous signees get a fixed icon and their email; the others get their
        // picture and full name.
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory option = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        if (item.isAnonymous()) {
            com.bumptech.glide.Glide.with(SdkDelegate.getContext()).asDrawable().load(Integer.valueOf(R.drawable.email_user_icon))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerInside()
                            .placeholder(new InitialsDrawable(NameUtils.getIndexLetter(member), 2,
                            Color.parseColor(signerColors[position % signerColors.length]), 2,
                            SdkDelegate.getColor(R.color.mxBg1)))
                            .error(new InitialsDrawable(NameUtils.getIndexLetter(member), 2,
                            Color.parseColor(signerColors[position % signerColors.length]), 2, SdkDelegate.getColor(R.color.mxBg1)))
                    .transform(new CircleTransform(2,
                            Color.parseColor(signerColors[position % signerColors.length]),
                            2,
                            SdkDelegate.getColor(R.color.mxBg1)))).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(option)).into(holder.icon);
            holder.nameView.setText(member.getEmail());
        } else {
            com.bumptech.glide.Glide.with(SdkDelegate.getContext()).asDrawable().load(member.getPicture2x())
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerInside()
                            .placeholder(new InitialsDrawable(NameUtils.getIndexLetter(member), 2,
                            Color.parseColor(signerColors[position % signerColors.length]), 2,
                            SdkDelegate.getColor(R.color.mxBg1)))
                            .error(new InitialsDrawable(NameUtils.getIndexLetter(member), 2,
                            Color.parseColor(signerColors[position % signerColors.length]), 2, SdkDelegate.getColor(R.color.mxBg1)))
                    .transform(new CircleTransform(2,
                            Color.parseColor(signerColors[position % signerColors.length]),
                            2,
                            SdkDelegate.getColor(R.color.mxBg1)))).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(option)).into(holder.icon);
            holder.nameView.setText(member.getFullName());
        }

        // Shown when the signee has one or more elements.
        holder.completedBadge.setVisibility(item.getElementsCount() > 0 ? View.VISIBLE : View.GONE);
        // With five colors, row 7 takes index 7 % 5 = 2; each entry must be a string
        // Color.parseColor accepts, or binding throws.
        holder.completedBadge.setImageDrawable(new SignerAvatarDrawable(Color.parseColor(signerColors[position % signerColors.length]), R.drawable.checkmark_icon));

        if (position == selectedPosition) {
            holder.layout.setBackgroundResource(R.drawable.signee_selected_bg);
            if (listener != null && !suppressCallback) {
                // Fires on every bind of the selected row, so a tap, selectSignee or any notify
                // repeats it for the same signee.
                listener.onSignerSelected(item, position, autoSelectPending);
               autoSelectPending = true;
            }
            suppressCallback = false;
        } else {
            holder.layout.setBackgroundResource(R.drawable.signee_normal_bg);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured at bind time; the full notify rebinds the newly selected
                // row, which triggers the callback.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return signees.size();
    }

    public Signee getSignee(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= signees.size() ) {
            return null;
        }
        return signees.get(position);
    }

    /**
     * Rebinds every row while keeping the listener quiet for that pass.
     */
    public void refreshSilently() {
        suppressCallback = true;
        notifyDataSetChanged();
    }

    public void selectSignee(ElementInfo ei) {
        Member signer = AnnotationManager.getInstance().findMember(ei.getUserId());
        if (signer != null) {
            for (int i = 0; i < signees.size(); i++) {
                // A match that is already selected is skipped and the loop keeps searching; for
                // example, with signees A and B and B selected, an element by B changes nothing
                // and fires no callback.
                if (signer.equals(signees.get(i).getActor()) && i != selectedPosition) {
                    selectedPosition = i;
                    autoSelectPending = false;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public interface SignerSelectListener {
        public void onSignerSelected(final Signee signee, int position, boolean autoSelected);
    }

    /**
     * Signee list view holder
     */
    class SigneeViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layout;
        private ImageView icon;
        private ImageView completedBadge;
        private TextView nameView;

        /**
         * Looks up the row's views once, so binding does not search the layout again.
         */
        public SigneeViewHolder(View itemView) {
            super(itemView);
            layout = (ConstraintLayout) itemView.findViewById(R.id.signee_layout);
            icon = (ImageView) itemView.findViewById(R.id.signee_icon);
            completedBadge = (ImageView) itemView.findViewById(R.id.signee_completed_badge);
            nameView = (TextView) itemView.findViewById(R.id.signee_name);
        }
    }
}
