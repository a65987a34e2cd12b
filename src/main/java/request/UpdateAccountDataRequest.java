/*
 * Updates account data in one of three exclusive modes chosen in fillParams: the additional check
 * id alone, the consent flag alone, or the full profile. Every value is passed through
 * CdataUtils.wrapCdata before it is stored. The mode depends on which constructor was used and on
 * setAdditionalCheck, which must be called before execute to have any effect.
 */
package request;

import app.support.CdataUtils;

public class UpdateAccountDataRequest extends ApiRequest
{

    private String firstName;
    private String lastName;
    private String street;
    private String city;
    private String postalCode;
    private String additionalChkId;
    private String email;
    private String gender;
    private String isCorporate;
    private String companyName1;
    private String companyName2;
    private String taxId;
    private String rodoAgree;


    /**
     * When true, fillParams sends only ADDITIONAL_CHK_ID and ignores every other field, rodoAgree
     * included.
     */
    private Boolean additionalCheck = false;

    /**
     * Standard update account data
     */
    public UpdateAccountDataRequest(String firstName,String lastName,String street, String city, String postalCode,
                                    String additionalChkId, String email, String gender, String isCorporate,
                                    String companyName1, String companyName2, String taxId)
    {
        this.firstName = firstName;
        this.lastName = lastName;
        this.street = street;
        this.city = city;
        this.postalCode = postalCode;
        this.additionalChkId = additionalChkId;
        this.email = email;
        this.gender = gender;
        this.isCorporate = isCorporate;
        this.companyName1 = companyName1;
        this.companyName2 = companyName2;
        this.taxId = taxId;
    }

    /**
     * Leaves every field null. Combine it with setAdditionalCheck(true) and setAdditionalChkId to
     * send only the check id; without them, execute takes the full-profile branch with every field
     * null.
     */
    public UpdateAccountDataRequest(){}

    /**
     * Update account data with RODO_AGREE tag only
     */
    public UpdateAccountDataRequest(String rodoAgree){
        // A non-null value here selects the consent-only branch, unless the additional-check flag
        // is also set.
        this.rodoAgree = rodoAgree;
    }

    @Override
    protected String getName()
    {
        return "UpdateAccountData";
    }

    @Override
    protected void fillParams()
    {
        // Priority runs from the check flag, to rodoAgree, to the full profile, and each early
        // return leaves a single subclass entry in the map. The flag is a boxed Boolean, so
        // setAdditionalCheck(null) makes this test throw NullPointerException.
        if(additionalCheck){
            params.put("ADDITIONAL_CHK_ID", CdataUtils.wrapCdata(additionalChkId));
            return;
        }
        if(rodoAgree != null){
            params.put("RODO_AGREE", CdataUtils.wrapCdata(rodoAgree));
            return;
        }
        // The full mode puts all twelve profile keys, including those whose values are null.
        params.put("FIRST_NAME", CdataUtils.wrapCdata(firstName));
        params.put("LAST_NAME", CdataUtils.wrapCdata(lastName));
        params.put("STREET", CdataUtils.wrapCdata(street));
        params.put("CITY", CdataUtils.wrapCdata(city));
        params.put("POSTAL_CODE", CdataUtils.wrapCdata(postalCode));
        params.put("ADDITIONAL_CHK_ID", CdataUtils.wrapCdata(additionalChkId));
        params.put("E-MAIL", CdataUtils.wrapCdata(email));
        params.put("GENDER", CdataUtils.wrapCdata(gender));
        params.put("IS_CORPORATE", CdataUtils.wrapCdata(isCorporate));
        params.put("COMPANY_NAME_1", CdataUtils.wrapCdata(companyName1));
        params.put("COMPANY_NAME_2", CdataUtils.wrapCdata(companyName2));
        params.put("TAX_ID", CdataUtils.wrapCdata(taxId));
    }

    /**
     * fillParams reads the flag on every execute, so a change takes effect on the next call.
     */
    public void setAdditionalCheck(Boolean additionalCheck) {
        this.additionalCheck = additionalCheck;
    }

    /**
     * Matters mainly in additional-check mode, where this is the only value sent.
     */
    public void setAdditionalChkId(String additionalChkId){
        this.additionalChkId = additionalChkId;
    }
}
