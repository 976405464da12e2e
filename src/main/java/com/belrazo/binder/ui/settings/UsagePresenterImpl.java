/*
 * Serves the change-password screen. loadUsage fetches the password rules through a LoginService
 * created on first use and turns them into ItemVo rules for the view. updateUsageField sends the
 * old and new passwords through the MyProfileInteractorImpl instance. attachData does nothing, so
 * the view must be attached before updateUsageField, which calls it directly. release only drops
 * the LoginService, which the next loadUsage creates again.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.ItemVo;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UsagePresenterImpl implements UsageContract.UsagePresenter {

    private static final String TAG = "g";
    private UsageContract.UsageView view;
    private LoginService userInteractor;

    @Override
    public void attachData(Void aVoid) {

    }

    @Override
    public void release() {
        if (userInteractor != null) {
            userInteractor = null;
        }
    }

    @Override
    public void attachView(UsageContract.UsageView usageView) {
        this.view = usageView;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void updateUsageField(String oldPassword, String newPassword) {
        // Progress is shown before the interactor is looked up.
        view.showProgress();

        BinderInfoService interactor = MyProfileInteractorImpl.getInstance();
        if (interactor != null) {
            // On success, progress is hidden and showLoading is called, which leaves the screen in
            // the fragment. On error, the code and message go to showPasswordChangeError after
            // progress is hidden.
            interactor.revoke(oldPassword, newPassword, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onPasswordChanged(aVoid);
                }

                public void onPasswordChanged(Void aVoid) {
                    view.hideProgress();
                    view.showLoading();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(getTag(), "save: errorCode={}, message={}", errorCode, errorMsg);
                    view.hideProgress();
                    view.showPasswordChangeError(errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void loadUsage() {
        // Created once and reused by later calls until release clears it.
        if (userInteractor == null) {
            userInteractor = new LoginService();

        }
        userInteractor.getPasswordRule(new ApiCallbacks.Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                handlePasswordRules(data);
            }

            // Rules are built in a fixed order: character, lowercase, uppercase, digit, then
            // special. Each is kept only when its required count is above zero. A null response
            // sends nothing to the view.
            public void handlePasswordRules(ResponseData data) {
                if (data != null) {
                    List<ItemVo> passwordRules = new ArrayList<>();

                    if (data.has("character")) {
                        ItemVo rule = new ItemVo("character", data.getInt("character"));
                        if (rule.getRequiredCount() > 0) {
                            passwordRules.add(rule);
                        }
                    }

                    if (data.has("lowercase")) {
                        ItemVo rule = new ItemVo("lowercase", data.getInt("lowercase"));
                        if (rule.getRequiredCount() > 0) {
                            passwordRules.add(rule);
                        }
                    }

                    if (data.has("uppercase")) {
                        ItemVo rule = new ItemVo("uppercase", data.getInt("uppercase"));
                        if (rule.getRequiredCount() > 0) {
                            passwordRules.add(rule);
                        }
                    }

                    if (data.has("digit")) {
                        ItemVo rule = new ItemVo("digit", data.getInt("digit"));
                        if (rule.getRequiredCount() > 0) {
                            passwordRules.add(rule);
                        }
                    }

                    // The special rule also needs a non-empty special_characters entry, so a
                    // response with "special" but an empty special_characters gives no special
                    // rule.
                    if (data.has("special") && data.has("special_characters") && !StringUtils.isEmpty(data.getString("special_characters"))) {
                        ItemVo rule = new ItemVo("special", data.getInt("special"), data.getString("special_characters"));
                        if (rule.getRequiredCount() > 0) {
                            passwordRules.add(rule);
                        }
                    }

                    // The list is sent even when no rule passed, so the view can receive an empty
                    // rule set.
                    if (view != null) {
                        view.showUsage(passwordRules);
                    }
                }
            }

            // Errors are dropped, and the view keeps whatever rules it already has.
            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Lets the anonymous callback log under this class's tag.
     */
    static String getTag() {
        return TAG;
    }
}
