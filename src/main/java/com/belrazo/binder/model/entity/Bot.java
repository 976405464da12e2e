/*
 * Bot holds a name and a URL set by the caller, and fetchName resolves the URL to a name through
 * the profile interactor. The resolved name lands in a field when the callback completes, and each
 * call returns whatever that field holds at return time.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;

import com.belrazo.isdk.util.StringUtils;

public class Bot extends Entity {
    private String name;
    private String url;

    private String resolvedName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored resolvedName, which is null until some resolve has completed. onError
     * leaves the stored value unchanged, and an empty URL skips the request entirely.
     */
    public String fetchName() {
        if (!StringUtils.isEmpty((CharSequence) this.url)) {
            MyProfileInteractorImpl.getInstance().resolveId(this.url, new ApiCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String value) {
                    resolvedName = value;
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                }
            });
        }
        return this.resolvedName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return new StringBuffer("Bot{")
                .append("mName='")
                .append(name)
                .append('\'')
                .append(", mUrl='")
                .append(this.url)
                .append('\'')
                .append('}')
                .toString();
    }
}
