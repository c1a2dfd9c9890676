package br.com.vallavel.socialplace.models.user;

/**
 * The send-SMS reply: the validation data plus the user it belongs to.
 */
public class SmsDataResponseUserInside extends SmsDataResponse {

    private User user;

    /**
     * A plain SmsDataResponse with the same data and no user, fit to be stored inside that user.
     */
    public SmsDataResponse cloneDataWithoutUser() {
        SmsDataResponse data = new SmsDataResponse();
        data.setPhone(getPhone());
        data.setValidated(isValidated());
        data.setInfobip_return(getInfobip_return());
        return data;
    }
}
