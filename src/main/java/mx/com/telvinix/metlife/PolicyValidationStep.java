/*
 * Validates a policy in two requests. As the callback of a token request it takes the
 * access_token, posts the policy and its reference to VALIDATE_POLICY, and parses the answer into
 * a BeanPolicyStatus. The result goes to controller.listener.onValidatePolicyResponse, either as a
 * status with a null error or as a null status with an MITError from onError. That second form
 * covers a token answer without a token, a JSON failure (MIT_E003) and a failed request.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.BeanPolicyStatus;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token step of the policy check. With the access_token it posts the policy and its reference to
 * VALIDATE_POLICY and reports the BeanPolicyStatus of the answer through onValidatePolicyResponse.
 */
public final class PolicyValidationStep implements ResultCallback {
    public final MPosIntegration controller;
    public final String policy;
    public final String reference;

    public PolicyValidationStep(MPosIntegration controller, String policy, String reference) {
        this.controller = controller;
        this.policy = policy;
        this.reference = reference;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("access_token")) {
                JSONObject policyJson = new JSONObject();
                // A null policy or reference becomes an empty string, because JSONObject.put with
                // a null value removes the key and the body would lack the field.
                policyJson.put("poliza", policy == null ? "" : policy);
                policyJson.put("referencia", reference == null ? "" : reference);
                RequestTask task = new RequestTask(policyJson.toString(),
                        IntegrationHelpers.getBaseUrl(controller.environment),
                        MITFunctionName.VALIDATE_POLICY,
                        controller.environment,
                        json.getString("access_token"),
                        new ResultCallback() {
                            @Override
                            public void onSuccess(String policyResult) {
                                // An answer the BeanPolicyStatus constructor cannot parse throws
                                // JSONException and is reported as MIT_E003, not as a status.
                                try {
                                    // BeanPolicyStatus needs poliza, referencia and message
                                    controller.listener.onValidatePolicyResponse(new BeanPolicyStatus(policyResult), null);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    PolicyValidationStep.this.onError(MITErrorMessage.MIT_E003);
                                }
                            }

                            @Override
                            public void onError(MITErrorMessage error) {
                                // Failures of the policy request report the same way as failures
                                // of the token request.
                                PolicyValidationStep.this.onError(error);
                            }
                        });
                task.execute();
            } else {
                onError(MITErrorMessage.MIT_E003);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            onError(MITErrorMessage.MIT_E003);
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        // Each path sets only one of the two arguments: the status is null here, and the error is
        // null on success.
        controller.listener.onValidatePolicyResponse(null, MITErrorMessage.getError(controller.context, error));
    }
}
