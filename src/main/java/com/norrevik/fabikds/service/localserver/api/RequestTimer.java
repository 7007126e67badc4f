package com.norrevik.fabikds.service.localserver.api;

import android.os.CountDownTimer;

/**
 * CountDownTimer carrying the id, type and data of one pending local-server request so timeout
 * handling can identify it.
 */
public class RequestTimer extends CountDownTimer {
  private String requestId;
  private String requestType;

  public String getRequestType() {
    return requestType;
  }

  public String getRequestId() {
    return requestId;
  }

  private String requestData;

  public String getRequestData() {
    return requestData;
  }

  public void setRequestType(String requestType) {
    this.requestType = requestType;
  }

  public void setRequestData(String data) {
    this.requestData = data;
  }

  /**
   * @param millisInFuture The number of millis in the future from the call to {@link #start()}
   *     until the countdown is done and {@link #onFinish()} is called.
   * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
   */
  public RequestTimer(long millisInFuture, long countDownInterval, String pRequestId) {
    // Callbacks run on the thread whose Looper created the timer, so timeout handling shares that
    // thread.
    super(millisInFuture, countDownInterval);
    // The id is fixed at construction; type and data are set afterwards and stay null until then.
    requestId = pRequestId;
  }

  @Override
  public void onTick(long millisUntilFinished) {}

  @Override
  public void onFinish() {}
}
