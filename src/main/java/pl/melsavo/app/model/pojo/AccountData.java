/*
 * Serializable account-data response extending OK. It holds a user's name, address, company,
 * contact and tax fields, each with a getter and setter. Beyond the accessors, getShortInfo builds
 * a one-line summary from the name, email and mobile.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class AccountData extends OK implements Serializable {

    private String additionalChkId;
    private String city;
    private String companyName;
    private String companyName2;
    private String country;
    private String email;
    private String firstname;
    private String internalId;
    private boolean isCorporate;
    private String lastname;
    private String mobile;
    private String postalcode;
    private boolean sex;
    private String street;
    private String taxId;

    public String getAdditionalChkId() {
        return additionalChkId;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyName2() {
        return companyName2;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getInternalId() {
        return internalId;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPostalcode() {
        return postalcode;
    }

    /**
     * Each part is added on its own terms: the names only when both are non-null, the email only
     * when non-empty, and the mobile, after a space, whenever it is non-null. Example: firstname
     * "F", lastname "L", email "mail" and mobile "600" give "F L - mail 600". With null names and
     * an empty email, the result is " 600" with a leading space. With every field null, it is an
     * empty string.
     */
    public String getShortInfo() {
        StringBuilder sb = new StringBuilder();
        if (firstname != null && lastname != null) {
            sb.append(firstname).append(" ").append(lastname).append(" - ");
        }

        if (email != null && !email.isEmpty()) {
            sb.append(email);
        }

        // An empty mobile string still adds a trailing space, because only null is checked.
        if (mobile != null) {
            sb.append(" ").append(mobile);
        }
        return sb.toString();
    }

    public String getStreet() {
        return street;
    }

    public String getTaxId() {
        return taxId;
    }

    /**
     * The getter for isCorporate is named isIsCorporate, matching setIsCorporate.
     */
    public boolean isIsCorporate() {
        return isCorporate;
    }

    public boolean isSex() {
        return sex;
    }

    public void setAdditionalChkId(String additionalChkId) {
        this.additionalChkId = additionalChkId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyName2(String companyName2) {
        this.companyName2 = companyName2;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public void setIsCorporate(boolean isCorporate) {
        this.isCorporate = isCorporate;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }
}
