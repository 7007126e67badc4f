/*
 * Wraps Retrofit's enqueue so that callers get one success path and one failure path. onResponse
 * passes the reply through toError, which turns an HTTP error status or a body-level error into an
 * ApiException. Transport failures are wrapped the same way through the Throwable constructor.
 * enqueue and fetchProfile only forward to execute. Callbacks run on the Retrofit instance's
 * callback executor, which RetrofitClient sets to the main thread.
 */
package com.norrevik.fabikds.restful;

import com.google.gson.Gson;
import com.norrevik.fabikds.model.ErrorMessage;

import okhttp3.ResponseBody;
import response.RestResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a Retrofit call in the background and hands the reply body, or an ApiException, to the
 * callbacks on the main thread. A reply whose body carries an "error" counts as a failure.
 */
public class ApiRequest {

    public interface OnResult<T> {
        void onResult(T result);
    }

    public interface OnError {
        void onError(ApiException error);
    }

    public <T> void execute(Call<T> call, OnResult<T> onResult, OnError onError) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                ApiException error = toError(response);
                if (error != null) {
                    onError.onError(error);
                } else {
                    // Success can hand null to onResult, for example a 204 reply with no body.
                    onResult.onResult(response.body());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                onError.onError(new ApiException(t));
            }
        });
    }

    public <T> void enqueue(Call<T> call, OnResult<T> onResult, OnError onError) {
        execute(call, onResult, onError);
    }

    public <T> void fetchProfile(Call<T> call, OnResult<T> onResult, OnError onError) {
        execute(call, onResult, onError);
    }

    /**
     * Returns null only for a 2xx reply whose body is not a RestResponse or carries no error. For
     * a non-2xx reply, the error body is parsed as a RestResponse; if parsing fails or finds no
     * error, the status stands in for both codes, e.g. a 503 gives code 503 and statusCode 503,
     * with the HTTP reason as the message.
     */
    private static <T> ApiException toError(Response<T> response) {
        ErrorMessage error = null;
        if (response.isSuccessful()) {
            Object body = response.body();
            if (body instanceof RestResponse) {
                error = ((RestResponse) body).getError();
            }
        } else {
            // try-with-resources closes the error body after it is read, so the underlying
            // connection is released even when parsing throws.
            try (ResponseBody errorBody = response.errorBody()) {
                RestResponse parsed = new Gson().fromJson(errorBody.string(), RestResponse.class);
                error = parsed != null ? parsed.getError() : null;
            } catch (Exception e) {
                // not a JSON error body: the status alone describes it
            }
            if (error == null) {
                return new ApiException(response.code(), response.code(), response.message());
            }
        }
        if (error == null) {
            return null;
        }
        return new ApiException(response.code(), error.getCode(), error.getMessage());
    }
}
