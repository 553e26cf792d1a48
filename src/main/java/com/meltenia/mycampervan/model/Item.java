/*
 * Describes one entry of a nested item list, where every value, including numbers such as order,
 * weight and quantity, is kept as a String. Four factories build new top-level and child entries
 * with shared defaults and a fresh random subId, and they, like the error factory, go through the
 * builder, which copies its twelve fields into a new Item via the setters. The error factory and
 * equalsErrorItem form a pair: the factory fills id, ownerId, parent and description with
 * "##ERROR##", and the check tests exactly those four.
 */
package com.meltenia.mycampervan.model;

import java.util.UUID;

public class Item {

    /**
     * Every factory here except createErrorObject sets id to the literal "*#*".
     */
    private String id;
    private String type;       // 1: item-list, 2: sub-item-list, 3: item-object, 5: sub-item-object
    private String subId;      // UUID
    private String order;
    private String ownerId;    // User.id
    /**
     * Top-level factories set parent to "*#*"; child factories set it to the parent entry's id or
     * to a passed string.
     */
    private String parent;
    private String list;
    private String description;
    private String status;
    private String stock;
    private String weight;
    private String quantity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getWeight() {
        return weight;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Only four fields are set; type, subId, order and the rest stay null.
     */
    public static Item createErrorObject() {
        return new ItemBuilder()
                .withId("##ERROR##")
                .withOwnerId("##ERROR##")
                .withParent("##ERROR##")
                .withDescription("##ERROR##")
                .build();
    }

    /**
     * The check stops at the first mismatch, and a null id, ownerId, parent or description that it
     * reaches throws NullPointerException; an item from createErrorObject returns true.
     */
    public boolean equalsErrorItem() {
        return getId().equals("##ERROR##") &&
                getOwnerId().equals("##ERROR##") &&
                getParent().equals("##ERROR##") &&
                getDescription().equals("##ERROR##");
    }

    /**
     * Top-level list entry: both order and parent get "*#*" and subId is a new UUID. The defaults
     * (description "", status "0", stock "0", weight "1.0", quantity "1") are shared by all four
     * factories. user must be non-null, since its id becomes ownerId.
     */
    public static Item createAddListItemLevel0(User user, String listId) {
        return new ItemBuilder()
                .withId("*#*")
                .withType("1")
                .withSubId(generateRndId())
                .withOrder("*#*")
                .withOwnerId(user.getId())
                .withParent("*#*")
                .withList(listId)
                .withDescription("")
                .withStatus("0")
                .withStock("0")
                .withWeight("1.0")
                .withQuantity("1")
                .build();
    }

    /**
     * Same defaults as createAddListItemLevel0, but the numeric order is turned into text, e.g.
     * order 4 becomes "4"; parent remains "*#*".
     */
    public static Item createItemLevel0(User user, String listId, int order) {
        return new ItemBuilder()
                .withId("*#*")
                .withType("3")
                .withSubId(generateRndId())
                .withOrder(String.valueOf(order))
                .withOwnerId(user.getId())
                .withParent("*#*")
                .withList(listId)
                .withDescription("")
                .withStatus("0")
                .withStock("0")
                .withWeight("1.0")
                .withQuantity("1")
                .build();
    }

    /**
     * Child list entry: parent is item.getId(), so item must be non-null, and order stays "*#*" as
     * in the top-level list entry.
     */
    public static Item createAddListItemLevel1(User user, String listId, Item item) {
        return new ItemBuilder()
                .withId("*#*")
                .withType("2")
                .withSubId(generateRndId())
                .withOrder("*#*")
                .withOwnerId(user.getId())
                .withParent(item.getId())
                .withList(listId)
                .withDescription("")
                .withStatus("0")
                .withStock("0")
                .withWeight("1.0")
                .withQuantity("1")
                .build();
    }

    /**
     * Child entry whose parent is passed as a string instead of an Item, with order converted as
     * in createItemLevel0, e.g. 0 becomes "0".
     */
    public static Item createItemLevel1(User user, String listId, int order, String parent) {
        return new ItemBuilder()
                .withId("*#*")
                .withType("5")
                .withSubId(generateRndId())
                .withOrder(String.valueOf(order))
                .withOwnerId(user.getId())
                .withParent(parent)
                .withList(listId)
                .withDescription("")
                .withStatus("0")
                .withStock("0")
                .withWeight("1.0")
                .withQuantity("1")
                .build();
    }

    /**
     * Called once per factory invocation, so two entries built from identical arguments still
     * differ in subId.
     */
    private static String generateRndId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Holds the same twelve fields as Item; build may be called repeatedly, each time producing a
     * new Item from the current values.
     */
    public static final class ItemBuilder {
        private String id;
        private String type;       // 1: item-list, 2: sub-item-list, 3: item-object, 5: sub-item-object
        private String subId;      // UUID
        private String order;
        private String ownerId;    // User.id
        private String parent;
        private String list;
        private String description;
        private String status;
        private String stock;
        private String weight;
        private String quantity;

        private ItemBuilder() {
        }

        /**
         * Static entry point because the constructor is private; the factories above call the
         * constructor directly, which is allowed from inside Item.
         */
        public static ItemBuilder anItem() {
            return new ItemBuilder();
        }

        public ItemBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public ItemBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public ItemBuilder withSubId(String subId) {
            this.subId = subId;
            return this;
        }

        public ItemBuilder withOrder(String order) {
            this.order = order;
            return this;
        }

        public ItemBuilder withOwnerId(String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public ItemBuilder withParent(String parent) {
            this.parent = parent;
            return this;
        }

        public ItemBuilder withList(String list) {
            this.list = list;
            return this;
        }

        public ItemBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public ItemBuilder withStatus(String status) {
            this.status = status;
            return this;
        }

        public ItemBuilder withStock(String stock) {
            this.stock = stock;
            return this;
        }

        public ItemBuilder withWeight(String weight) {
            this.weight = weight;
            return this;
        }

        public ItemBuilder withQuantity(String quantity) {
            this.quantity = quantity;
            return this;
        }

        /**
         * Unset fields stay null in the result, and no field is validated.
         */
        public Item build() {
            Item item = new Item();
            item.setId(id);
            item.setType(type);
            item.setSubId(subId);
            item.setOrder(order);
            item.setOwnerId(ownerId);
            item.setParent(parent);
            item.setList(list);
            item.setDescription(description);
            item.setStatus(status);
            item.setStock(stock);
            item.setWeight(weight);
            item.setQuantity(quantity);
            return item;
        }
    }
}
