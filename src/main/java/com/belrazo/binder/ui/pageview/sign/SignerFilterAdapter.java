/*
 * RecyclerView adapter that lists signers matching typed text and records the ones picked. The
 * filter builds a list from signers, leaving out members already in selectedSigners.
 * publishResults swaps that list into filteredSigners together with the text that made it.
 * bindSigner draws each row as an add-yourself row, a custom-email row or a named member. A click
 * reports the chosen member to the listener and adds it to selectedSigners, so the next filter
 * pass drops it. removeSelected lets a member appear again, and showAddYourself decides whether an
 * empty filter offers the profile entry.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.avatar.CircleTransform;
import com.belrazo.binder.ui.avatar.InitialsDrawable;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SignerFilterAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Source list; setSigners replaces it without notifying, so rows change only at the next
     * filter pass.
     */
    private List<Member> signers = new ArrayList<>();
    /**
     * What the adapter shows; publishResults replaces it as a whole.
     */
    private List<Member> filteredSigners = new ArrayList<>();
    /**
     * Members already picked; matching uses the alias when the selected entry has one, and equals
     * otherwise.
     */
    private List<Member> selectedSigners = new ArrayList();
    /**
     * The constraint of the last published pass; row styling and clicks read it.
     */
    private String filterText;
    /**
     * Once true, an empty filter no longer adds the profile entry.
     */
    private boolean showAddYourself;

    private Object filterLock = new Object();

    private SignerSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSigner((SignerViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSignerViewHolder(parent, viewType);
    }

    public void setSigners(List<Member> signers) {
        this.signers = signers;
    }

    public void setSignerSelectListener(SignerSelectListener listener) {
        this.listener = listener;
    }

    public SignerViewHolder createSignerViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(SdkDelegate.getContext()).inflate(R.layout.select_signer_fiter_item,
                parent, false);
        SignerViewHolder holder = new SignerViewHolder(view);
        return holder;
    }

    public void bindSigner(SignerViewHolder holder, final int position) {
        // position indexes the last published list, so the row matches the text in filterText.
        final Member member = filteredSigners.get(position);
        if (member != null) {
            // An empty filter yields at most the profile entry, and a member reporting isMyself is
            // then drawn as the add-yourself row.
            if (member.isMyself() && TextUtils.isEmpty(filterText)) {
                holder.nameView.setTextColor(SdkDelegate.getColor(R.color.mx_dial_in_number));
                holder.nameView.setText(SdkDelegate.getString(R.string.Add_Yourself));
                holder.iconView.setImageResource(R.drawable.placeholder_image);
                holder.emailView.setVisibility(View.GONE);

            } else if (TextUtils.isEmpty(member.getFullName())) {
                // For custom email signer
                holder.emailView.setVisibility(View.GONE);
                // Typed text is shown as the email to add with the enabled icon; blank text, even
                // spaces, shows the disabled "Email:" form, e.g. "Email:  " for two spaces.
                if (StringUtils.isNotBlank(filterText)) {
                    holder.nameView.setTextColor(SdkDelegate.getColor(R.color.mx_dial_in_number));
                    holder.iconView.setImageResource(R.drawable.placeholder_image_enabled);
                    holder.nameView.setText(filterText);
                } else {
                    holder.nameView.setTextColor(SdkDelegate.getColor(R.color.transaction_step_disabled));
                    holder.nameView.setText(SdkDelegate.getString(R.string.Email) + ":" + filterText);
                    holder.iconView.setImageResource(R.drawable.placeholder_image_disabled);
                }
            } else {
                holder.nameView.setTextColor(SdkDelegate.getColor(R.color.flow_todo_title_enable));
                String fullName = member.getFullName();
                // Your own entry gets the Me string in parentheses after the full name, with no
                // space before it.
                if (member.isMyself()) {
                    fullName = fullName + "(" + SdkDelegate.getString(R.string.Me) + ")";
                }
                holder.nameView.setText(fullName);
                if (!TextUtils.isEmpty(member.getEmail())) {
                    holder.emailView.setVisibility(View.VISIBLE);
                    holder.emailView.setText(member.getEmail());
                } else {
                    holder.emailView.setVisibility(View.GONE);
                }
                // The avatar loads picture2x without disk caching, shows an initials drawable
                // while loading and on error, and is cropped to a ringed circle with a crossfade.
                DrawableCrossFadeFactory options = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                Glide.with(SdkDelegate.getContext())
                        .asDrawable().load(member.getPicture2x())
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerInside().placeholder(new InitialsDrawable(NameUtils.getIndexLetter(member),
                                2, SdkDelegate.getColor(R.color.mx_signature_waiting_to_sign),
                                2, SdkDelegate.getColor(R.color.mxBg1) ))
                        .error(new InitialsDrawable(NameUtils.getIndexLetter(member),
                                2, SdkDelegate.getColor(R.color.mx_signature_waiting_to_sign),
                                2, SdkDelegate.getColor(R.color.mxBg1) ))
                        .transform(new CircleTransform( 2, SdkDelegate.getColor(R.color.mx_signature_waiting_to_sign),
                                2, SdkDelegate.getColor(R.color.mxBg1))))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(options))
                        .into(holder.iconView);
                }

            // The listener keeps the member and position from bind time; a pick does not refresh
            // the list, so the member stays on screen until the next filter pass.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        //If selected signer has no fullname, which means it's custom email signer
                        if (TextUtils.isEmpty(member.getFullName())) {
                            if (StringUtils.isNotBlank(filterText)) {
                                // The typed text is compared with each signer's email exactly and
                                // case-sensitively, so a known member is chosen over the blank
                                // one.
                                Member signerInSignerList = findSignerByEmail(filterText);
                                //if selected email is not in signer list, create a custom signer
                                if (signerInSignerList == null) {
                                    // An unknown email becomes a custom signer, with the typed
                                    // text stored as its alias; alias is then what isNotSelected
                                    // and removeSelected compare.
                                    member.setAlias(filterText);
                                    listener.onSignerSelected(member, position);
                                    selectedSigners.add(member);
                                } else {
                                    if (signerInSignerList.isMyself()) {
                                        setAddYourselfShown(true);
                                    }
                                    listener.onSignerSelected(signerInSignerList, position);
                                    selectedSigners.add(signerInSignerList);
                                }

                            } else {
                                // A custom-email row with blank text ignores the click and selects
                                // nothing.
                                return;
                            }

                        } else {
                            // Once yourself is selected, stop offering the add-yourself entry
                            if (member.isMyself()) {
                                setAddYourselfShown(true);
                            }
                            listener.onSignerSelected(member, position);
                            selectedSigners.add(member);
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, which is empty until the first filter pass
        // publishes.
        return filteredSigners.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // filterLock keeps two passes from building their results at the same time.
                // publishResults swaps the new list into filteredSigners on the UI thread.
                synchronized (filterLock) {
                    List<Member> filtered = new ArrayList<>();
                    // A non-empty constraint matches the full name case-insensitively, and the
                    // email only when the name misses. Members without a name match by email
                    // alone, and picked members are skipped.
                    if (!TextUtils.isEmpty(constraint)) {
                        for (Member signer : signers) {
                            String fullName = signer.getFullName();
                            String email = signer.getEmail();
                            // No fullname means custom email signer
                            if (!TextUtils.isEmpty(fullName)) {
                                //Filter by fullname
                                if (fullName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    if (isNotSelected(signer)) {
                                        filtered.add(signer);
                                    }

                                } else {
                                    //Filter by email if there is no matched with fullname.
                                    if (!TextUtils.isEmpty(email) && email.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                        if (isNotSelected(signer)) {
                                            filtered.add(signer);
                                        }

                                    }
                                }
                            } else {
                                //If fullname is empty
                                //filter by email
                                if (!TextUtils.isEmpty(email) && email.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    if (isNotSelected(signer)) {
                                        filtered.add(signer);
                                    }
                                }
                            }
                        }

                        // Entry for a custom email signer
                        Member emptyMember = new Member();
                        // Every non-empty pass ends with one blank member, so typing "xyz" with no
                        // matches still lists a single custom-email row.
                        filtered.add(emptyMember);

                    } else {
                        if (!isAddYourselfShown()) {
                            // An empty constraint lists only the profile entry, or nothing once
                            // add-yourself is shown.
                            filtered.add(MyProfileInteractorImpl.getInstance().getSettings());
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                    return results;
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list and filterText are updated together, and notifyDataSetChanged redraws
                // every row with both.
                filteredSigners = (List<Member>) results.values;
                filterText = constraint.toString();
                notifyDataSetChanged();

            }
        };
    }

    public boolean isAddYourselfShown() {
        return showAddYourself;
    }

    /**
     * The flag is read only by later filter passes, so the current list keeps its entry until it
     * is filtered again.
     */
    public void setAddYourselfShown(boolean addYourselfShown) {
        showAddYourself = addYourselfShown;
    }

    /**
     * Uses the same matching rule as isNotSelected and removes only the first match, e.g. a custom
     * signer is removed by any member with the same alias.
     */
    public void removeSelected(Member signer) {
        Iterator<Member> iterator = selectedSigners.iterator();
        while (iterator.hasNext()) {
            Member selected = iterator.next();
            if (TextUtils.isEmpty(selected.getAlias())) {
                if (selected.equals(signer)) {
                    iterator.remove();
                    return;
                }

            } else {
                if (TextUtils.equals(selected.getAlias(), signer.getAlias())) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * True when no selected entry matches by alias or, for entries without an alias, by equals.
     */
    private boolean isNotSelected(Member signer) {
        for (Member selected : selectedSigners) {
            if (TextUtils.isEmpty(selected.getAlias())) {
                if (selected.equals(signer)) {
                    return false;
                }
            } else if (TextUtils.equals(selected.getAlias(), signer.getAlias())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first signer whose email equals the text exactly, or null when none does.
     */
    private Member findSignerByEmail(String email) {
        for (Member member : signers) {
            if (TextUtils.equals(member.getEmail(), email)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Caches the row's icon, name and email views for bindSigner.
     */
    class SignerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView emailView;

        public SignerViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.filter_signer_icon);
            nameView = (TextView)itemView.findViewById(R.id.filter_signer_name);
            emailView = (TextView)itemView.findViewById(R.id.filter_signer_email);
        }
    }

    /**
     * Receives the chosen member, which can be an existing signer or a new custom one, plus the
     * row position at bind time.
     */
    public interface SignerSelectListener {
        void onSignerSelected(Member signer, int position);
    }

}
