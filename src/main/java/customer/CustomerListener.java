/*
 * Callback contract with one result and one failed method for each of three requests: adding a
 * customer, updating a customer and uploading an image.
 */
package customer;

/**
 * Outcomes of app.http.CustomerApi. A code is -1 on success, else the error code CustomerApi
 * names; the Failed callbacks carry the server's messages when it refuses.
 */
public interface CustomerListener {
    void onAddCustomerResult(boolean success, int code, String data);

    void onAddCustomerFailed(String messages);

    void onUpdateCustomerResult(boolean success, int code, String data);

    void onUpdateCustomerFailed(String messages);

    void onUploadImageResult(boolean success, int code, String data);

    void onUploadImageFailed(String messages);
}
