/*
 * Welcome screen for someone asked to sign a document, opened with a view token and an optional
 * "chat" flag in its arguments. onViewCreated passes the token to a SignaturePresenter and
 * attaches this fragment as its view. The presenter then calls showAccessBoardId, showBinderInfo,
 * showSignatureFile and showBinder, which fill the fields that later actions read; the first two
 * also ask the presenter for the next load. From here the user can open the document to sign, chat
 * with its sender, or close the screen. Confirmation dialogs are told apart by tag in
 * onClickPositive.
 */
package com.belrazo.binder.ui.files.signature;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppManager;
import com.belrazo.binder.ui.app.ChatScreenProvider;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.contract.LoginNavigationContract;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 *
 * document sign welcome page
 */

public class SignWelcomeFragment extends BaseFragment2 implements View.OnClickListener,SignWelcomeView, MXAlertDialog.DialogCallback {

    private Button openDocumentButton;
    private Button openChatButton;
    private TextView signInfoText;
    private TextView chatText;
    private TextView policyText;
    private ImageView closeImage;

    /**
     * Set by showSignatureFile. openDocument and openChat both read it, so they depend on that
     * callback having run first.
     */
    private SignatureFile signatureFile;
    /**
     * The person who sent the request. showBinderInfo sets it, and every message that names them
     * reads it.
     */
    private BoardMember invitee;

    /**
     * Filled by showAccessBoardId, not from the arguments. The raw token argument goes only to
     * attachData and to the login intents.
     */
    private String viewToken;
    private SignWelcomePresenter presenter;
    /**
     * True when the "chat" argument is set. It makes showSignatureFile go straight into openChat
     * once the file is known.
     */
    private boolean openChatFirst = false;

    /**
     * Set by showBinder. If it is still null, openChat during a meet falls through to
     * presenter.openInvitee.
     */
    private UserBoard binderInfo;

    public SignWelcomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_anonymous_sign_welcome, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // getArguments() is read here without a null check, so the fragment must be created with
        // an argument bundle.
        openChatFirst = arguments.getBoolean("chat", false);
        presenter = new SignaturePresenter() ;
        presenter.attachData(getArguments().getString("key_view_token",""));

        openDocumentButton = (BrandingBgButton) mRootView.findViewById(R.id.btn_open_document);
        openChatButton = (BrandingButtonWithBorder) mRootView.findViewById(R.id.btn_open_chat);
        openDocumentButton.setOnClickListener(this);
        openChatButton.setOnClickListener(this);

        signInfoText = (TextView) mRootView.findViewById(R.id.text_sign_info);
        chatText = (TextView) mRootView.findViewById(R.id.text_chat);

        policyText = (TextView) mRootView.findViewById(R.id.tv_policy);
        closeImage = (ImageView) mRootView.findViewById(R.id.image_close);
        closeImage.setOnClickListener(this);

        setupPolicyLinks();

        if (presenter != null) {
            // Attaching comes after every view is looked up, so any callback from this point on
            // finds its views ready.
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Pairs with attachView in onViewCreated, and runs before the views are torn down.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_open_document) {
            openDocument();

        } else if (v.getId() == R.id.btn_open_chat) {
            openChat();
        } else if (v.getId() == R.id.image_close) {
            getActivity().finish();
        }
    }

    private void openDocument() {

        Binder binder = new Binder();
        // A new Binder holding only viewToken as its object id identifies the board for the
        // sign-file screen. The activity then finishes so the user does not come back to this
        // screen.
        binder.setObjectId(viewToken);
        FragmentTypes.openSignFile(getActivity(), binder, signatureFile,false);
        getActivity().finish();
    }

    private void openChat() {
        // During a meet, the current account must be the signer. If the signature file has a
        // signee whose actor is this user, a board with status 0 opens directly, status 10 first
        // asks to accept the invitation, and any other status or a missing board asks the
        // presenter to open the invitee. Otherwise the user is offered a log-out. Without a meet,
        // the user is sent to log in, carrying the token and the chat flag.
        if (SdkDelegate.isMeetInProgress()) {

            if ((signatureFile.getMySignee() != null && signatureFile.getMySignee().getActor().isMyself())) {
                if (binderInfo != null && binderInfo.getStatus() == 0) {
                    showChatBinder(binderInfo);
                } else if (binderInfo != null && binderInfo.getStatus() == 10) { //====Accept binder
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                    builder.setMessage(String.format(getResources().getString(R.string.x_invited_you_to_join_x), invitee.getFullName(), binderInfo.getDisplayName()));
                    builder.setPositiveButton(R.string.YES, SignWelcomeFragment.this);
                    builder.setNegativeText(R.string.No_Thanks);
                    AlertDialogFragment dialog = builder.build();
                    // This tag routes the YES answer to onClickPositive, which accepts binderInfo.
                    super.showDialog(dialog, "accept_binder_open_confirm_fragment");
                } else {
                    if (presenter != null) {
                        presenter.openInvitee(invitee);
                    }

                }

            } else { // 当前session用户与签名用户不一致
                AlertDialogFragment.Builder ulb = new AlertDialogFragment.Builder(getActivity());
                ulb.setTitle(String.format(getResources().getString(R.string.Unable_to_access_using_account), MyProfileInteractorImpl.getInstance().getSettings().getFullName()));
                ulb.setMessage(R.string.Would_you_like_to_log_out_and_try_another_account);
                ulb.setPositiveButton(R.string.Log_Out, SignWelcomeFragment.this);
                ulb.setNegativeText(R.string.Cancel);
                AlertDialogFragment dialog = ulb.build();
                super.showDialog(dialog, "access_account_error");
            }

        } else {
            // The token becomes the intent data, and "chat" uses the same key that onViewCreated
            // reads into openChatFirst.
            Intent intent = new Intent();
            intent.setData(Uri.parse(getArguments().getString("key_view_token","")));
            intent.putExtra("key_to_log_in", true);
            intent.putExtra("chat", true);
            Navigator.navigateToLogin(getActivity(), intent);
            getActivity().finish();
        }
    }

    final void openTerms() {
        // Open the terms of services link.
        URL termsOfService = SdkDelegate.getInstance().getTermsOfServiceUrl();
        // When the delegate supplies no URL, the tap does nothing; openPrivacy works the same way.
        if (termsOfService != null) {
            NavigationUtils.openUrl(getActivity(), termsOfService);
        }
    }

    final void openPrivacy() {
        // Open the privacy policy link.
        URL privacyPolicy = SdkDelegate.getInstance().getPrivacyPolicyUrl();
        if (privacyPolicy != null) {
            NavigationUtils.openUrl(getActivity(), privacyPolicy);
        }
    }

    private void setupPolicyLinks() {
        String termsOfService = getResources().getString(R.string.By_using_Belrazo_I_agree_to_the_terms_of_service_and_Privacy_Policy);
        String terms = getResources().getString(R.string.Terms_of_Service);
        String privacy = getResources().getString(R.string.Privacy_Policy);
        // The two phrases are looked up separately in the full sentence. Each phrase that is found
        // gets a colour span and a click span over its first occurrence; a missing phrase stays
        // plain. For example, a 16-character phrase at index 30 gets spans covering 30 to 46.
        SpannableStringBuilder ssb = new SpannableStringBuilder(termsOfService);

        if (termsOfService.indexOf(terms) != -1) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
            ssb.setSpan(colorSpan, termsOfService.indexOf(terms),
                termsOfService.indexOf(terms) + terms.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Setting the movement method in either branch is enough for any link in the text to
            // receive taps.
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
            ClickableSpan termSpan = new ColorLinkSpan() {
                @Override
                public void onClick(View widget) {
                    openTerms();
                }
            };
            ssb.setSpan(termSpan, termsOfService.indexOf(terms),
                termsOfService.indexOf(terms) + terms.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (termsOfService.indexOf(privacy) != -1) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
            ssb.setSpan(colorSpan, termsOfService.indexOf(privacy),
                termsOfService.indexOf(privacy) + privacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
            ClickableSpan privacySpan = new ColorLinkSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacy();
                }
            };
            ssb.setSpan(privacySpan, termsOfService.indexOf(privacy),
                termsOfService.indexOf(privacy) + privacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        policyText.setText(ssb);
    }

    @Override
    public void showAccessBoardId(String viewToken) {
        // The resolved token is kept for later actions and passed straight back to the presenter
        // so loading can continue.
        this.viewToken = viewToken;
        if (presenter != null) {
            presenter.onViewToken(this.viewToken);
        }
    }

    @Override
    public void showBinder(UserBoard binder) {
        binderInfo = binder;
    }

    @Override
    public void showSignatureFile(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
        // This text reads invitee, so showBinderInfo must have run before this callback.
        signInfoText.setText(getResources().getString(R.string.request_your_signature_on,
            invitee.getFullName(), signatureFile.getName()));
        // Opening the chat waits until here because openChat reads the signature file.
        if (openChatFirst) {
            openChat();
        }
    }

    /**
     * 获取签名用户的信息
     * @param user
     */
    @Override
    public void showBinderInfo(BoardMember user) {
        this.invitee = user;
        chatText.setText(String.format(getResources().getString(R.string.or_chat_to_review_this_document_with),
            user.getFullName()));
        if (presenter != null) {
            // The next load starts only after invitee has been set.
            presenter.loadByToken(this.viewToken);
        }
    }

    @Override
    public void openPrivateChat(UserBoard binder) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Start_a_conversation);
        builder.setMessage(String.format(getResources()
            .getString(R.string.Do_you_want_to_start_a_direct_conversation_with_x), invitee.getFullName()));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeText(R.string.No_Thanks);

        // The board goes along with the dialog as a Parceler-wrapped BinderItemVo under
        // "UserBinderVO", so onClickPositive can rebuild it from the dialog's arguments.
        BinderItemVo binderItemVo = new BinderItemVo();
        binderItemVo.loadFrom(binder);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserBinderVO", Parcels.wrap(binderItemVo));
        builder.putArguments(bundle);

        AlertDialogFragment dialog = builder.build();
        super.showDialog(dialog, "accept_binder_confirm_fragment");
    }

    @Override
    public void confirmStartChat() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Start_a_conversation);
        builder.setMessage(String.format(getResources()
            .getString(R.string.Do_you_want_to_start_a_direct_conversation_with_x), invitee.getFullName()));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeText(R.string.No_Thanks);
        // No board is attached here; the positive handler uses the invitee's email instead.
        AlertDialogFragment dialog = builder.build();
        super.showDialog(dialog, "create_binder_confirm_fragment");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();

        // Each tag must match the one given to showDialog. An unknown tag does nothing, and so
        // does a null argument bundle in the branches that read one.
        if ("add_file_confirm_fragment".equals(tag)) {
            Bundle arguments = dialog.getArguments();
            if (null != arguments) {
                Parcelable parcelable = arguments.getParcelable("UserBinderVO");
                BinderItemVo binderItemVo = (BinderItemVo) Parcels.unwrap(parcelable);
                if (binderItemVo != null) {
                    UserBoard binder = binderItemVo.toEntity();
                    presenter.addFileToBinder(viewToken, binder);
                }
            }
        } else if ("create_binder_confirm_fragment".equals(tag)) {
            Bundle arguments = dialog.getArguments();
            if (null != arguments) {
                // Only a non-empty email leads to a new board, with that single address as its
                // invitee.
                String emailAccessId = invitee.getEmail();
                if (!TextUtils.isEmpty(emailAccessId)) {
                    InviteesVO inviteesVO = new InviteesVO();
                    List<String> emails = new ArrayList<String>();
                    emails.add(emailAccessId);
                    inviteesVO.setEmails(emails);
                    presenter.createBinderWith(viewToken, inviteesVO);
                }
            }
        } else if ("accept_binder_confirm_fragment".equals(tag)) {
            Bundle arguments = dialog.getArguments();
            if (null != arguments) {
                Parcelable parcelable = arguments.getParcelable("UserBinderVO");
                BinderItemVo binderItemVo = (BinderItemVo) Parcels.unwrap(parcelable);
                if (binderItemVo != null) {
                    UserBoard binder = binderItemVo.toEntity();
                    presenter.acceptBinder(binder);
                }
            }
        } else if ("accept_binder_open_confirm_fragment".equals(tag)) {
            if (presenter != null) {
                // Accepts the board stored by showBinder, not one carried in the dialog's
                // arguments.
                presenter.acceptBinder(binderInfo);
            }

        } else if ("access_account_error".equals(tag)) {
            if (presenter != null) {
                presenter.logOut();
            }
        }
    }

    /**
     * 打开Chat界面
     */
    @Override
    public void showChatBinder(UserBoard binder) {
        BinderItemVo binderItemVo = new BinderItemVo();
        // The board is converted to a BinderItemVo and back before navigating, and then the
        // activity finishes.
        binderItemVo.loadFrom(binder);
        Navigator.navigateToBinderScreen(getActivity(), binderItemVo.toEntity());
        getActivity().finish();
    }

    @Override
    public void onLogout() {

        // If a chat screen is provided, it is asked to open its login first. Navigation to login
        // after sign-out then happens in every case, carrying the token and the chat flag.
        ChatScreenProvider csp = AppManager.getInstance().getChatScreenProvider();
        if (csp != null) {
            LoginNavigationContract lognav = csp.getChatScreen();
            if (lognav != null) {
                lognav.openLogin();
            }
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(getArguments().getString("key_view_token","")));
        intent.putExtra("key_to_log_in", true);
        intent.putExtra("chat", true);
        Navigator.navigateToLoginAfterSignedOut(getActivity(), intent);
    }

    @Override
    public void showError(String msg) {
        // Always shows a generic message. Dismissing it ends the screen through doPostExecute.
        MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Something_went_wrong_Please_try_again), this);
    }

    @Override
    public void doPostExecute() {
        getActivity().finish();
    }

    /**
     * Same link style as on the success screen: primary colour, no underline, and an empty onClick
     * that each use overrides.
     */
    class ColorLinkSpan extends ClickableSpan {

        public ColorLinkSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }

}
