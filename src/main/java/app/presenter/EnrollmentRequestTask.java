/*
 * Starts the enrollment calls and reads one value back from a reply. Each request method logs,
 * builds a message with a new RequestMessageBuilder, stores it in the inherited requestBody and
 * calls the inherited execute(), without setting a token. extractEnrollmentField decodes a
 * response separately and returns one of its fields.
 */
package app.presenter;

import android.util.Log;

import app.model.EnrollmentData;

import app.service.request.base.SoapRequestTask;

import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.service.lib.RequestMessageBuilder;

public class EnrollmentRequestTask extends SoapRequestTask{

	public EnrollmentRequestTask(BaseActivity activity) {
		super(activity);
	}

    /**
     * Reassigned at the start of every method, so it only ever holds the builder of the latest
     * call.
     */
    private RequestMessageBuilder service;
	
    public void requestEnrollmentOtp(EnrollmentData data){
    	Log.v(AppConstants.extraService, "************** Enrollment OTP Verification *************** ");
    	service = new RequestMessageBuilder();
    	requestBody = service.buildEnrollmentOtpRequest(data);
        execute();
    }
    
    public void requestRegisterConditions(){
    	Log.v(AppConstants.extraService, "************** Register Conditions *************** ");
    	service = new RequestMessageBuilder();
    	requestBody = service.buildTermsRequest();
        execute();
    }
    
    public void requestEnrollmentCreateUser(EnrollmentData data) {
        Log.v(AppConstants.extraService, "************** Request Enrollment New Create user *************** ");
        service = new RequestMessageBuilder();
        // The builder gets its arguments in this fixed order, with the configured language placed
        // between the OTP code and the phone number. Swapping two of these String arguments would
        // still compile.
        requestBody =  service.buildAccountRequest(data.login, data.password, data.otpCode, AppConstants.language, data.msisdn, data.question, data.answer, data.otpReference, data.pin);
        execute();
    }
    
    public String extractEnrollmentField(String response) {
        service = new RequestMessageBuilder();
        service.parseFields(response, false);
        // Returns field 113 as the raw string, with no trimming or conversion.
        return service.getField("113");
    }
}
