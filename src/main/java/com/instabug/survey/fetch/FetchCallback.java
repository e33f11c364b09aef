/*
 * Turns the outcome of a request answered with JSON into calls on SurveyFetcher. A success records
 * the fetch time, parses the body into announcements and passes the list on. A request failure, or
 * a JSONException while parsing, goes to SurveyFetcher.handleError instead.
 */
package com.instabug.survey.fetch;

import com.instabug.library.network.Request;
import com.instabug.survey.fetch.model.Announcement;
import com.instabug.survey.fetch.settings.SurveyTimer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FetchCallback implements Request.Callbacks<JSONObject, Throwable> {

    final SurveyFetcher fetcher;

    FetchCallback(SurveyFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onSucceeded(JSONObject response) {
        handleResponse(response);
    }

    @Override
    public void onFailed(Throwable throwable) {
        handleError(throwable);
    }

    public void handleResponse(JSONObject response) {
        try {
            // The fetch time is stamped before parsing, so it is stored even when the body fails
            // to parse.
            SurveyTimer.getInstance().setLastFetchTime(System.currentTimeMillis());
            List<Announcement> announcements = Announcement.parseAnnouncements(response);
            SurveyFetcher.handleResponse(fetcher, announcements);
        } catch (JSONException throwable) {
            SurveyFetcher.handleError(fetcher, throwable);
        }
    }

    public void handleError(Throwable throwable) {
        SurveyFetcher.handleError(fetcher, throwable);
    }
}
