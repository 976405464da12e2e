/*
 * Types shared by the web-app screens: Params holds a page's settings, Presenter exposes them
 * along with the JavaScript bridge, and WebAppView accepts a presenter and requests to open a new
 * URL.
 */
package com.belrazo.binder.ui.webapp;

public interface WebAppContract {

    final class Params {

        /**
         * WebAppActivity reads these from the "type" extra, and any other value finishes that
         * activity.
         */
        final static int TYPE_WEB_APP_ACTIVITY = 10;
        final static int TYPE_WEB_APP_TAB_FRAGMENT = 20;
        final static int TYPE_RENAMED_APP_FRAGMENT = 30;

        /**
         * WebAppActivity stores its action-bar flag here, while WebAppFragment always passes true.
         */
        final boolean embedded;
        final String url, title, from;

        public Params(boolean embedded, String url, String title, String from) {
            this.embedded = embedded;
            this.url = url;
            this.title = title;
            this.from = from;
        }

        /**
         * Leaves from null.
         */
        Params(boolean embedded, String url, String title) {
            this(embedded, url, title, null);
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getFrom() {
            return from;
        }

        public boolean isEmbedded() {
            return embedded;
        }
    }

    interface Presenter {
        Params getParams();

        String getUrl();

        String getTitle();

        WebAppBridge getJsBridge();
    }

    interface WebAppView {
        void setPresenter(Presenter presenter);

        void openNewUrl(String url, String title);
    }
}
