/*
 * Holds the ordered list of signers chosen on the selection screen and shows one row per signer.
 * The fragment adds signers after a pick, removes them on a swipe and reorders them after a drag;
 * getSigners hands out that same list for submission. Each row's position gives both its shown
 * order number and its avatar ring color, so any change of order means rows must be rebound.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.avatar.CircleTransform;
import com.belrazo.binder.ui.avatar.InitialsDrawable;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SignerAdapter extends RecyclerView.Adapter {
    /**
     * List order is the order later sent to the presenter; the fragment reads this same instance
     * through getSigners.
     */
    private List<Member> signers = new ArrayList<>();
    /**
     * Starts true; the fragment's order switch changes it, and it controls both the drag handle
     * and the order number in every row.
     */
    private boolean showOrderNumbers = true;
    /**
     * Each entry is parsed with Color.parseColor at bind time.
     */
    private String[] signerColors;

    /**
     * Colors are indexed by row position, wrapping around when there are more rows than colors.
     */
    public SignerAdapter() {
        signerColors = SdkDelegate.getContext().getResources().getStringArray(R.array.signer_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSignerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createSignerHolder.
        bindSigner((SignerViewHolder) holder, position);
    }

    public SignerViewHolder createSignerHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(SdkDelegate.getContext()).inflate(R.layout.row_select_signer_item, parent, false);
        return new SignerViewHolder(view);
    }

    /**
     * A signer with no full name shows the initials of its alias and the alias. With a full name
     * but no user id, it shows the initials of its email and the email. Otherwise it shows the
     * full name and the email.
     */
    public void bindSigner(SignerViewHolder holder, int position) {
        Member signer = signers.get(position);
        if (signer == null) {
            return;
        }

        holder.reorderHandle.setVisibility(showOrderNumbers ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(signer.getFullName())) {
            holder.nameText.setText(StringUtils.getInitials(signer.getAlias()));
            holder.emailText.setText(signer.getAlias());
        } else if (TextUtils.isEmpty(signer.getUserId())) {
            holder.nameText.setText(StringUtils.getInitials(signer.getEmail()));
            holder.emailText.setText(signer.getEmail());
        } else {
            holder.nameText.setText(signer.getFullName());
            holder.emailText.setText(signer.getEmail());
        }
        holder.orderText.setVisibility(showOrderNumbers ? View.VISIBLE : View.GONE);
        // Order numbers are 1-based: the row at position 0 shows "1".
        holder.orderText.setText(String.valueOf(position + 1));

        com.bumptech.glide.request.transition.DrawableCrossFadeFactory options = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build();
        // registered users show their picture, others a generic email icon
        if (TextUtils.isEmpty(signer.getAlias()) && !TextUtils.isEmpty(signer.getUserId())) {
            // Only signers with no alias and a user id load their picture. The placeholder, error
            // drawable and circular border share a color picked by position; with 5 colors,
            // position 7 uses color 2.
            com.bumptech.glide.Glide.with(SdkDelegate.getContext()).asDrawable().load(signer.getPicture4x()).apply(com.bumptech.glide.request.RequestOptions
                    .diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).centerInside()
                    .placeholder(new InitialsDrawable(NameUtils.getIndexLetter(signer), 3, Color.parseColor(signerColors[position % signerColors.length]), 3, SdkDelegate.getColor(R.color.white)))
                    .error(new InitialsDrawable(NameUtils.getIndexLetter(signer), 3, Color.parseColor(signerColors[position % signerColors.length]), 3, SdkDelegate.getColor(R.color.white)))
                    .transform(new CircleTransform(3, Color.parseColor(signerColors[position % signerColors.length]), 3, SdkDelegate.getColor(R.color.white)))
            )
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(options))
                    .into(holder.avatar);
        } else {
            // Everyone else gets the bundled email icon, with the same initials placeholder and
            // colored border.
            com.bumptech.glide.Glide.with(SdkDelegate.getContext()).asDrawable().load(R.drawable.email_user_icon)
                    .apply(com.bumptech.glide.request.RequestOptions
                                    .diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).centerInside()
                                    .placeholder(new InitialsDrawable(NameUtils.getIndexLetter(signer), 3, Color.parseColor(signerColors[position % signerColors.length]), 3, SdkDelegate.getColor(R.color.white)))
                                    .error(new InitialsDrawable(NameUtils.getIndexLetter(signer), 3, Color.parseColor(signerColors[position % signerColors.length]), 3, SdkDelegate.getColor(R.color.white)))
                                    .transform(new CircleTransform(3, Color.parseColor(signerColors[position % signerColors.length]), 3, SdkDelegate.getColor(R.color.white)))
                    )
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(options))
                    .into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return signers.size();
    }

    public List<Member> getSigners() {
        // Returns the backing list itself, so changes made through it skip the adapter's
        // notifications.
        return signers;
    }

    public void setShowOrderNumbers(boolean showOrderNumbers) {
        this.showOrderNumbers = showOrderNumbers;
    }

    public void removeSigner(int index) {
        // An index out of range is ignored with no change and no refresh.
        if (index < 0 || index >= signers.size()) {
            return;
        }
        signers.remove(index);
        notifyDataSetChanged();
    }

    /**
     * A signer with no alias counts as a duplicate through the list's contains check; a signer
     * with an alias counts as one when another entry has an equal alias. Duplicates are dropped
     * without a refresh.
     */
    public void addSigner(Member signer) {
        if (TextUtils.isEmpty(signer.getAlias())) {
            if (!signers.contains(signer)) {
                signers.add(signer);
                notifyDataSetChanged();
            }
        } else {
            // signers with an alias are unique by alias
            for (Member member : signers) {
                if (TextUtils.equals(signer.getAlias(), member.getAlias())) {
                    return;
                }
            }
            signers.add(signer);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the signer, then inserts it at toPosition without notifying; the caller refreshes.
     * Moving 0 to 2 in [A, B, C] gives [B, C, A]. An out-of-range fromPosition is caught and
     * leaves the list unchanged.
     */
    public void moveSigner(int fromPosition, int toPosition) {
        try {
            Member signer = signers.get(fromPosition);
            signers.remove(fromPosition);
            signers.add(toPosition, signer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SignerViewHolder extends RecyclerView.ViewHolder {
        private ImageView reorderHandle;
        private ImageView avatar;
        private TextView nameText;
        private TextView emailText;
        private TextView orderText;

        public SignerViewHolder(View view) {
            super(view);
            reorderHandle = (ImageView) view.findViewById(R.id.reorder_handler);
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            nameText = (TextView) view.findViewById(R.id.user_name);
            emailText = (TextView) view.findViewById(R.id.user_email);
            orderText = (TextView) view.findViewById(R.id.order_number);
        }
    }
}
