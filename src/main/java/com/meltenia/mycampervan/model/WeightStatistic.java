/*
 * Holds four caravan weight figures as Strings (total, payload, unladen and maximum authorized
 * weight) and builds them through WeightStatisticBuilder. No arithmetic is done here; the figures
 * are carried as given. The error factory fills all four with ERROR_WEIGHT, and isErrorObject
 * recognizes the result by its total weight alone.
 */
package com.meltenia.mycampervan.model;

public class WeightStatistic {
    /**
     * Kept private, so callers outside the class can only test for this marker through
     * isErrorObject.
     */
    private static final String ERROR_WEIGHT = "e.e";

    private String totalCaravanWeight;
    private String caravanPayloadWeight;
    private String caravanUnladenWeight;
    private String caravanMaximumAuthorizedWeight;

    /**
     * Every field gets the marker, though only the total is consulted when checking.
     */
    public static WeightStatistic createErrorObject() {
        return new WeightStatisticBuilder()
                .withTotalCaravanWeight(ERROR_WEIGHT)
                .withCaravanPayloadWeight(ERROR_WEIGHT)
                .withCaravanUnladenWeight(ERROR_WEIGHT)
                .withCaravanMaximumAuthorizedWeight(ERROR_WEIGHT)
                .build();
    }

    /**
     * Only totalCaravanWeight is compared, so any instance whose total equals ERROR_WEIGHT counts
     * as an error object whatever the other three fields hold, and an instance with a null total
     * throws NullPointerException here.
     */
    public boolean isErrorObject() {
        return getTotalCaravanWeight().equals(ERROR_WEIGHT);
    }

    public String getTotalCaravanWeight() {
        return totalCaravanWeight;
    }

    public void setTotalCaravanWeight(String totalCaravanWeight) {
        this.totalCaravanWeight = totalCaravanWeight;
    }

    public String getCaravanPayloadWeight() {
        return caravanPayloadWeight;
    }

    public void setCaravanPayloadWeight(String caravanPayloadWeight) {
        this.caravanPayloadWeight = caravanPayloadWeight;
    }

    public String getCaravanUnladenWeight() {
        return caravanUnladenWeight;
    }

    public void setCaravanUnladenWeight(String caravanUnladenWeight) {
        this.caravanUnladenWeight = caravanUnladenWeight;
    }

    public String getCaravanMaximumAuthorizedWeight() {
        return caravanMaximumAuthorizedWeight;
    }

    public void setCaravanMaximumAuthorizedWeight(String caravanMaximumAuthorizedWeight) {
        this.caravanMaximumAuthorizedWeight = caravanMaximumAuthorizedWeight;
    }

    /**
     * Each with-method stores its value and returns the same builder so calls chain; the values
     * are taken as given, without parsing.
     */
    public static final class WeightStatisticBuilder {
        private String totalCaravanWeight;
        private String caravanPayloadWeight;
        private String caravanUnladenWeight;
        private String caravanMaximumAuthorizedWeight;

        private WeightStatisticBuilder() {
        }

        /**
         * Static entry point for callers outside this class, because the constructor is private;
         * createErrorObject calls the constructor directly.
         */
        public static WeightStatisticBuilder aWeightStatistic() {
            return new WeightStatisticBuilder();
        }

        public WeightStatisticBuilder withTotalCaravanWeight(String totalCaravanWeight) {
            this.totalCaravanWeight = totalCaravanWeight;
            return this;
        }

        public WeightStatisticBuilder withCaravanPayloadWeight(String caravanPayloadWeight) {
            this.caravanPayloadWeight = caravanPayloadWeight;
            return this;
        }

        public WeightStatisticBuilder withCaravanUnladenWeight(String caravanUnladenWeight) {
            this.caravanUnladenWeight = caravanUnladenWeight;
            return this;
        }

        public WeightStatisticBuilder withCaravanMaximumAuthorizedWeight(String caravanMaximumAuthorizedWeight) {
            this.caravanMaximumAuthorizedWeight = caravanMaximumAuthorizedWeight;
            return this;
        }

        public WeightStatistic build() {
            WeightStatistic weightStatistic = new WeightStatistic();
            weightStatistic.setTotalCaravanWeight(totalCaravanWeight);
            weightStatistic.setCaravanPayloadWeight(caravanPayloadWeight);
            weightStatistic.setCaravanUnladenWeight(caravanUnladenWeight);
            weightStatistic.setCaravanMaximumAuthorizedWeight(caravanMaximumAuthorizedWeight);
            return weightStatistic;
        }
    }
}
