/*
 * Carries a total weight and an item count as Strings; the no-argument constructor keeps the
 * defaults "1.0" and "1", while the two-argument one replaces both.
 */
package com.meltenia.mycampervan.model;

public class PayloadTotal {
  private String totalWeight = "1.0";
  private String totalItems = "1";

  public PayloadTotal() {
  }

  public PayloadTotal(String totalWeight, String totalItems) {
    this.totalWeight = totalWeight;
    this.totalItems = totalItems;
  }

  public String getTotalWeight() {
    return totalWeight;
  }

  public void setTotalWeight(String totalWeight) {
    this.totalWeight = totalWeight;
  }

  public String getTotalItems() {
    return totalItems;
  }

  public void setTotalItems(String totalItems) {
    this.totalItems = totalItems;
  }
}
