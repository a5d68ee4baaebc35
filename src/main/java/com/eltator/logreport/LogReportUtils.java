/*
 * One shared instance. onIntervalReport posts do=logReport with the event id through TwHttpUtils
 * on its own thread. Both callbacks ignore their result, so a failed report goes unnoticed.
 */
package com.eltator.logreport;

import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;

/** Reports the SDK's events to the SDK server; the answer is not used. */
public class LogReportUtils {
    private static final LogReportUtils mDefault = new LogReportUtils();

    public static LogReportUtils getDefault() {
        return mDefault;
    }

    public void onIntervalReport(String eventId) {
        TwHttpUtils.getInstance().postBASE_URL().addDo("logReport")
                .addParams("event", eventId)
                .build().execute(new Callback<Object>(Object.class) {
            @Override
            protected void onError(int code, String message) {
            }

            @Override
            protected void onNext(Object data) {
            }
        });
    }
}
