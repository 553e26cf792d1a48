/*
 * Records an Android id, a user id and a moment value, with a builder for construction and a fixed
 * error object that callers can return and later recognize with the matching check.
 */
package com.meltenia.mycampervan.model;

import com.meltenia.mycampervan.common.C;

public class Device {
  public String androidId;
  public String userId;
  public Long moment;

  public String getAndroidId() {
    return androidId;
  }

  public void setAndroidId(String androidId) {
    this.androidId = androidId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public Long getMoment() {
    return moment;
  }

  public void setMoment(Long moment) {
    this.moment = moment;
  }

  /**
   * All three fields get the error markers, so equalsErrorDevice on the result returns true.
   */
  public static Device createErrorObject() {
    return DeviceBuilder
        .aDevice()
        .withAndroidId("##ERROR##")
        .withUserId("##ERROR##")
        .withMoment(C.ERROR_LONG)
        .build();
  }

  /**
   * Fields are compared in order and the check stops at the first mismatch; a null field that the
   * check reaches throws NullPointerException, because equals is called on it.
   */
  public boolean equalsErrorDevice() {
    return androidId.equals("##ERROR##") &&
        userId.equals("##ERROR##") &&
        moment.equals(C.ERROR_LONG);
  }

  public static final class DeviceBuilder {
    public String androidId;
    public String userId;
    public Long moment;

    private DeviceBuilder() {
    }

    public static DeviceBuilder aDevice() {
      return new DeviceBuilder();
    }

    public DeviceBuilder withAndroidId(String androidId) {
      this.androidId = androidId;
      return this;
    }

    public DeviceBuilder withUserId(String userId) {
      this.userId = userId;
      return this;
    }

    public DeviceBuilder withMoment(Long moment) {
      this.moment = moment;
      return this;
    }

    public Device build() {
      Device device = new Device();
      device.setAndroidId(androidId);
      device.setUserId(userId);
      device.setMoment(moment);
      return device;
    }
  }
}
