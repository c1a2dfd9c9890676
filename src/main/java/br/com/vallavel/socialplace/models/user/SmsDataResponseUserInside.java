package br.com.vallavel.socialplace.models.user;

/**
 * The send-SMS reply: its validation data (the user it also carries is not read).
 */
public class SmsDataResponseUserInside extends SmsDataResponse {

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
