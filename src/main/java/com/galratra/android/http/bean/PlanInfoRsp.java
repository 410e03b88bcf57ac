/*
 * Holds a list of plan entries, each a flat record of ids, names, counts, codes, two long time
 * values and a price, with a getter and setter for every field. PageDataBean is static, so entries
 * can be made without an outer PlanInfoRsp. Nothing here checks or derives values, so every getter
 * returns exactly what was last set.
 */
package com.galratra.android.http.bean;

import java.util.List;

public class PlanInfoRsp {

    /**
     * Null until setPageData is called or the field is filled reflectively; getPageData returns
     * this same list, so a caller that changes it changes the response too.
     */
    private List<PageDataBean> pageData;

    public List<PageDataBean> getPageData() {
        return pageData;
    }

    public void setPageData(List<PageDataBean> pageData) {
        this.pageData = pageData;
    }

    /**
     * The fields are package-private, so code in this package can read or write them directly as
     * well as through the accessors below.
     */
    public static class PageDataBean {
        int plan_id;
        int service_category_id;
        String service_name;
        String plan_name;
        int room_id;
        int count;
        int type;
        String billing_cycle;
        /**
         * Held as long so values beyond the int range fit; this class fixes no unit for either
         * time field.
         */
        long next_billing_date;
        long expiration_date;
        int status;
        int charge_status;
        /**
         * A primitive double, so an unset price reads as 0.0 rather than null, and sums of prices
         * can pick up binary rounding error.
         */
        double total_price;

        public int getPlan_id() {
            return plan_id;
        }

        public void setPlan_id(int plan_id) {
            this.plan_id = plan_id;
        }

        public int getService_category_id() {
            return service_category_id;
        }

        public void setService_category_id(int service_category_id) {
            this.service_category_id = service_category_id;
        }

        public String getService_name() {
            return service_name;
        }

        public void setService_name(String service_name) {
            this.service_name = service_name;
        }

        public String getPlan_name() {
            return plan_name;
        }

        public void setPlan_name(String plan_name) {
            this.plan_name = plan_name;
        }

        public int getRoom_id() {
            return room_id;
        }

        public void setRoom_id(int room_id) {
            this.room_id = room_id;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getBilling_cycle() {
            return billing_cycle;
        }

        public void setBilling_cycle(String billing_cycle) {
            this.billing_cycle = billing_cycle;
        }

        public long getNext_billing_date() {
            return next_billing_date;
        }

        public void setNext_billing_date(long next_billing_date) {
            this.next_billing_date = next_billing_date;
        }

        public long getExpiration_date() {
            return expiration_date;
        }

        public void setExpiration_date(long expiration_date) {
            this.expiration_date = expiration_date;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCharge_status() {
            return charge_status;
        }

        public void setCharge_status(int charge_status) {
            this.charge_status = charge_status;
        }

        public double getTotal_price() {
            return total_price;
        }

        public void setTotal_price(double total_price) {
            this.total_price = total_price;
        }
    }
}
