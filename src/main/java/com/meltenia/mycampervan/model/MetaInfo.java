/*
 * Holds app metadata whose numeric values (lastMoment, payments, paidGuilars) are stored as
 * Strings but exposed as Long. Each setter converts through CommonTools.mapToString, and each
 * getter converts back through CommonTools.mapToLong, so every read works from the stored text.
 * The builder collects Long values, and build passes them through those setters. An error factory
 * and a matching check use "##ERROR##" and C.ERROR_LONG as markers.
 */
package com.meltenia.mycampervan.model;

import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.tools.CommonTools;

public class MetaInfo {
    private String id;
    private String versionApp;
    private String lastMoment;
    private String payments;
    private String paidGuilars;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }

    /**
     * The result is a boxed Long, so compare it with equals, as equalsErrorMetaInfo does, rather
     * than ==, which compares object identity.
     */
    public Long getLastMoment() {
        return CommonTools.mapToLong(lastMoment);
    }

    public void setLastMoment(Long lastMoment) {
        this.lastMoment = CommonTools.mapToString(lastMoment);
    }

    public Long getPayments() {
        return CommonTools.mapToLong(payments);
    }

    public void setPayments(Long payments) {
        this.payments = CommonTools.mapToString(payments);
    }

    public Long getPaidGuilars() {
        return CommonTools.mapToLong(paidGuilars);
    }

    public void setPaidGuilars(Long paidGuilars) {
        this.paidGuilars = CommonTools.mapToString(paidGuilars);
    }

    /**
     * payments and paidGuilars are not set, so build passes null for them into setPayments and
     * setPaidGuilars.
     */
    public static MetaInfo createErrorObject() {
        return new MetaInfoBuilder()
                .withId("##ERROR##")
                .withLastMoment(C.ERROR_LONG)
                .withVersionApp("##ERROR##")
                .build();
    }

    /**
     * Relies on lastMoment surviving the round trip through mapToString and mapToLong, so that
     * C.ERROR_LONG still compares equal after being stored as text; the check stops at the first
     * mismatch.
     */
    public boolean equalsErrorMetaInfo() {
        return getId().equals("##ERROR##") &&
                getLastMoment().equals(C.ERROR_LONG) &&
                getVersionApp().equals("##ERROR##");
    }

    public static final class MetaInfoBuilder {
        private String id;
        private String versionApp;
        private Long lastMoment;
        private Long payments;
        private Long paidGuilars;

        private MetaInfoBuilder() {
        }

        public static MetaInfoBuilder aMetaInfo() {
            return new MetaInfoBuilder();
        }

        public MetaInfoBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public MetaInfoBuilder withVersionApp(String versionApp) {
            this.versionApp = versionApp;
            return this;
        }

        public MetaInfoBuilder withLastMoment(Long lastMoment) {
            this.lastMoment = lastMoment;
            return this;
        }

        public MetaInfoBuilder withPayments(Long payments) {
            this.payments = payments;
            return this;
        }

        public MetaInfoBuilder withPaidGuilars(Long paidGuilars) {
            this.paidGuilars = paidGuilars;
            return this;
        }

        public MetaInfo build() {
            MetaInfo metaInfo = new MetaInfo();
            metaInfo.setId(id);
            metaInfo.setVersionApp(versionApp);
            metaInfo.setLastMoment(lastMoment);
            metaInfo.setPayments(payments);
            metaInfo.setPaidGuilars(paidGuilars);
            return metaInfo;
        }
    }
}
