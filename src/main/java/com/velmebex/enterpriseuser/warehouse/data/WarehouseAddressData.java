/*
 * A read-only holder for one warehouse address. No constructor or setter in this class assigns the
 * fields, so they are filled by deserializing the server's list page (WarehouseListData) or the
 * Serializable extra, and the getters hand them back unchanged.
 */
package com.velmebex.enterpriseuser.warehouse.data;

import java.io.Serializable;

/**
 * A warehouse (pickup) address of the enterprise user, as the server lists it. Passed between screens as a
 * Serializable extra ("address_data", "warehouseData").
 */
public class WarehouseAddressData implements Serializable {
    /**
     * A field the response leaves out stays null, and its getter returns null.
     */
    private String id;
    private String warehouse_no;
    private String name;
    private String src_name;
    private String phone;
    /**
     * Each zone comes as a display name and a code. WarehouseSubmitBody sends back only the
     * province, city and district codes, not the names.
     */
    private String country_name;
    private String country_code;
    private String province_name;
    private String province_code;
    private String city_name;
    private String city_code;
    private String district_name;
    private String district_code;
    private String postal_code;
    private String detail_address;

    public String getId() {
        return id;
    }

    public String getWarehouse_no() {
        return warehouse_no;
    }

    public String getName() {
        return name;
    }

    public String getSrc_name() {
        return src_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getProvince_code() {
        return province_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getDetail_address() {
        return detail_address;
    }
}
