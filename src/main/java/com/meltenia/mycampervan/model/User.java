/*
 * Represents an account whose numeric counters (guilars, missions, sales, purchases, avatar,
 * score) are stored as Strings and converted to Long or Integer through CommonTools in each getter
 * and setter. Instances are built through UserBuilder, which keeps primitive numbers and hands
 * them to those setters, or are restored from a Parcel, which copies the stored Strings directly
 * without conversion. createDefaultNewUser seeds a fresh account from ListTools and from the
 * shared BackupService obtained through Get. An error factory and a matching check mark invalid
 * users with "##ERROR##".
 */
package com.meltenia.mycampervan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.tools.CommonTools;

public class User implements Parcelable {

    /**
     * All eleven fields travel through the Parcel, so adding a field means updating writeToParcel
     * and the Parcel constructor together.
     */
    private String id;
    private String alias;
    private String guilars;
    private String missions;
    private String sales;      // sell items
    private String purchases;  // buy items
    private String avatar;
    private String score;
    private String more;
    private String total;
    private String backup;

    public User() {
    }

    public User(String alias) {
        this.alias = alias;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Long getGuilars() {
        return CommonTools.mapToLong(guilars);
    }

    public void setGuilars(Long guilars) {
        this.guilars = CommonTools.mapToString(guilars);
    }

    public Integer getMissions() {
        return CommonTools.mapToInteger(missions);
    }

    public void setMissions(Integer missions) {
        this.missions = CommonTools.mapToString(missions);
    }

    public Integer getSales() {
        return CommonTools.mapToInteger(sales);
    }

    public void setSales(Integer sales) {
        this.sales = CommonTools.mapToString(sales);
    }

    public Integer getPurchases() {
        return CommonTools.mapToInteger(purchases);
    }

    public void setPurchases(Integer purchases) {
        this.purchases = CommonTools.mapToString(purchases);
    }

    public Integer getAvatar() {
        return CommonTools.mapToInteger(avatar);
    }

    public void setAvatar(Integer avatar) {
        this.avatar = CommonTools.mapToString(avatar);
    }

    public Long getScore() {
        return CommonTools.mapToLong(score);
    }

    public void setScore(Long score) {
        this.score = CommonTools.mapToString(score);
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getBackup() {
        return backup;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    /**
     * Only id and alias are given, but because the builder's numeric fields are primitives,
     * guilars, missions, sales, purchases, avatar and score are still set from 0 and 0L rather
     * than left null.
     */
    public static User createErrorObject() {
        return new UserBuilder()
                .withId("##ERROR##")
                .withAlias("##ERROR##")
                .build();
    }

    /**
     * Needs a non-null id; alias is read only when id matches, and a null alias then throws
     * NullPointerException.
     */
    public boolean equalsErrorUser() {
        return getId().equals("##ERROR##") && getAlias().equals("##ERROR##");
    }

    /**
     * id is left null, alias comes from a generated options list, the counters start at 0 and more
     * is "0", while total and backup are filled from ListTools and the shared BackupService.
     * Calling this creates the BackupService through Get if none exists yet.
     */
    public static User createDefaultNewUser() {
        return new UserBuilder()
                .withAlias(ListTools.optionsListToString(ListTools.generateNewOptionsList()))
                .withAvatar(0)
                .withGuilars(0L)
                .withMissions(0)
                .withSales(0)
                .withPurchases(0)
                .withScore(0L)
                .withMore("0")
                .withTotal(ListTools.generateNewTotalListJson())    // initialize Total token list
                .withBackup(Get.backupService().generateBackupCode())   // initialize Backup token
                .build();
    }

    /**
     * Omits more, total and backup, and prints the stored Strings of the counters as they are.
     */
    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", alias='" + alias + '\'' +
                ", guilars='" + guilars + '\'' +
                ", missions='" + missions + '\'' +
                ", sales='" + sales + '\'' +
                ", purchases='" + purchases + '\'' +
                ", avatar='" + avatar + '\'' +
                ", score='" + score + '\'' +
                '}';
    }

    ///////////////////////////////////////////////////////////////
    ///  PARCELABLE  //
    ///////////////////////////////////////////////////////////////

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven fields in a fixed order that the Parcel constructor reads back; since all
     * are Strings, swapping two writes would silently swap those values on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(alias);
        dest.writeString(guilars);
        dest.writeString(missions);
        dest.writeString(sales);
        dest.writeString(purchases);
        dest.writeString(avatar);
        dest.writeString(score);
        dest.writeString(more);
        dest.writeString(total);
        dest.writeString(backup);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, restoring the stored
     * Strings unchanged.
     */
    protected User(Parcel in) {
        id = in.readString();
        alias = in.readString();
        guilars = in.readString();
        missions = in.readString();
        sales = in.readString();
        purchases = in.readString();
        avatar = in.readString();
        score = in.readString();
        more = in.readString();
        total = in.readString();
        backup = in.readString();
    }

    /**
     * Keeps counters as long and int rather than the String form used by User, so any counter left
     * unset builds as zero.
     */
    public static final class UserBuilder {
        private String id;
        private String alias;
        private long guilars;
        private int missions;
        private int sales;      // sell items
        private int purchases;  // buy items
        private int avatar;
        private long score;
        private String more;
        private String total;
        private String backup;

        private UserBuilder() {
        }

        public static UserBuilder anUser() {
            return new UserBuilder();
        }

        public UserBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public UserBuilder withAlias(String alias) {
            this.alias = alias;
            return this;
        }

        /**
         * The boxed Long parameter is assigned to a primitive field, so passing null throws
         * NullPointerException on unboxing; the same holds for each numeric with-method.
         */
        public UserBuilder withGuilars(Long guilars) {
            this.guilars = guilars;
            return this;
        }

        public UserBuilder withMissions(Integer missions) {
            this.missions = missions;
            return this;
        }

        public UserBuilder withSales(Integer sales) {
            this.sales = sales;
            return this;
        }

        public UserBuilder withPurchases(Integer purchases) {
            this.purchases = purchases;
            return this;
        }

        public UserBuilder withAvatar(Integer avatar) {
            this.avatar = avatar;
            return this;
        }

        public UserBuilder withScore(Long score) {
            this.score = score;
            return this;
        }

        public UserBuilder withMore(String more) {
            this.more = more;
            return this;
        }

        public UserBuilder withTotal(String total) {
            this.total = total;
            return this;
        }

        public UserBuilder withBackup(String backup) {
            this.backup = backup;
            return this;
        }

        /**
         * Each counter goes through User's setters and therefore through CommonTools.mapToString;
         * for example, withGuilars(0L) leads to setGuilars(0L), which stores the mapped text of 0.
         */
        public User build() {
            User user = new User();
            user.setId(id);
            user.setAlias(alias);
            user.setGuilars(guilars);
            user.setMissions(missions);
            user.setSales(sales);
            user.setPurchases(purchases);
            user.setAvatar(avatar);
            user.setScore(score);
            user.setMore(more);
            user.setTotal(total);
            user.setBackup(backup);
            return user;
        }
    }
}
