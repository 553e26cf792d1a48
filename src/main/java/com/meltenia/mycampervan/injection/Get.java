/*
 * Hands out shared repository, service and backup objects through static accessors, each of which
 * creates its object on first call, stores it in a static field and returns that same stored
 * object on later calls. Callers therefore share whatever state those objects hold instead of
 * constructing their own. The settings accessor behaves differently: it needs an activity and
 * builds a new manager on every call.
 */
package com.meltenia.mycampervan.injection;

import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.repository.DeviceRepository;
import com.meltenia.mycampervan.repository.ItemRepository;
import com.meltenia.mycampervan.repository.MetaInfoRepository;
import com.meltenia.mycampervan.repository.UserRepository;
import com.meltenia.mycampervan.service.BackupService;
import com.meltenia.mycampervan.service.ItemService;
import com.meltenia.mycampervan.service.MetaInfoService;
import com.meltenia.mycampervan.service.UserService;
import com.meltenia.mycampervan.setting.SettingsManager;

public class Get {
  /**
   * These static fields are the only cache; each stays null until its accessor first runs, and
   * nothing here resets them.
   */
  private static DeviceRepository deviceRepository;
  private static UserRepository userRepository;
  private static ItemRepository itemRepository;
  private static MetaInfoRepository metaInfoRepository;

  private static UserService userService;
  private static MetaInfoService metaInfoService;
  private static ItemService itemService;

  private static BackupService backupService;

  private static SettingsManager settingsManager;

  public static DeviceRepository deviceRepository() {
    if (deviceRepository == null) {
      deviceRepository = new DeviceRepository();
    }

    return deviceRepository;
  }

  public static UserRepository userRepository() {
    if (userRepository == null) {
      userRepository = new UserRepository();
    }

    return userRepository;
  }
  public static ItemRepository itemRepository() {
    if (itemRepository == null) {
      itemRepository = new ItemRepository();
    }

    return itemRepository;
  }

  public static MetaInfoRepository metaInfoRepository() {
    if (metaInfoRepository == null) {
      metaInfoRepository = new MetaInfoRepository();
    }

    return metaInfoRepository;
  }

  public static UserService userService() {
    if (userService == null) {
      userService = new UserService();
    }

    return userService;
  }

  public static MetaInfoService metaInfoService() {
    if (metaInfoService == null) {
      metaInfoService = new MetaInfoService();
    }

    return metaInfoService;
  }
  public static ItemService itemService() {
    if (itemService == null) {
      itemService = new ItemService();
    }

    return itemService;
  }

  public static BackupService backupService() {
    if (backupService == null) {
      backupService = new BackupService();
    }

    return backupService;
  }

  /**
   * Unlike the other accessors there is no null check, so every call constructs a new
   * SettingsManager bound to the given activity and overwrites the stored field; two calls with
   * different activities return two different managers.
   */
  public static SettingsManager settingsManager(ActivityBase activity) {
    settingsManager = new SettingsManager(activity);
    return settingsManager;
  }
}
