package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Container for properties and certain operations of Signature File.
 */
public class SignatureFile extends BinderFile implements Parcelable {
    private static final String TAG = "SignatureFile";

    private BoardMember cachedCreator;

    /**
     * Gets the creator, which is a {@link BoardMember} object.
     *
     * @return the creator
     */
    @Override
    public Member getCreator() {
        return getCreatorActor();
    }

    /**
     * Gets the status of the signature file
     *
     * @return the SignatureFile status.
     */
    public int getStatus() {
        return super.getIntProperty("status");
    }

    /**
     * Gets the creator, which is a {@link BoardMember} object.
     *
     * @return the creator
     */
    public BoardMember getCreatorActor() {
        BoardMember creator = null;
        String creatorId = super.getStringProperty("creator");
        if (!StringUtils.isEmpty((CharSequence) creatorId)) {
            // The same BoardMember instance is reused while the creator id stays the same, so
            // callers can compare by identity. A new id replaces it.
            if (cachedCreator == null || !StringUtils.equals(cachedCreator.getId(), creatorId)) {
                cachedCreator = new BoardMember();
                cachedCreator.setId(creatorId);
                cachedCreator.setObjectId(objectId);
            }
            creator = cachedCreator;
        } else {
            // With no creator id, the cache is dropped and null is returned.
            cachedCreator = null;
        }
        return creator;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    @Override
    public String getName() {
        return super.getStringProperty("name");
    }

    /**
     * Gets the order number, which represents the sequence of this SignatureFile in a SignatureSession.
     *
     * @return the order number of this SignatureFile in a SignatureSession.
     */
    public String getOrderNumber() {
        return super.getStringProperty("order_number");
    }

    /**
     * Checks if a file was deleted.
     *
     * @return true if a file was deleted, false if not.
     */
    @Override
    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    /**
     * Gets the milliseconds of created time.
     *
     * @see java.util.Date#getTime()
     * @see java.util.Calendar#getTimeInMillis()
     */
    @Override
    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    /**
     * Gets the milliseconds of updated time.
     *
     * @see java.util.Date#getTime()
     * @see java.util.Calendar#getTimeInMillis()
     */
    @Override
    public long getUpdatedTime() {
        return super.getLongProperty("updated_time");
    }

    /**
     * Gets my {@link Signee} in this SignatureFile.
     *
     * @return my {@link Signee}
     */
    public Signee getMySignee() {
        // Builds a new Signee on every call. Returns null when no "my_signee" id is set.
        Signee mySignee = null;
        String signeeId = super.getStringProperty("my_signee");
        if (!StringUtils.isEmpty((CharSequence) signeeId)) {
            mySignee = new Signee();
            mySignee.setId(signeeId);
            mySignee.setObjectId(objectId);
        }
        return mySignee;
    }

    /**
     * Gets the pending {@link Signee} in a group signature.
     *
     * @return the pending {@link Signee}
     */
    public Signee getPendingSignee() {
        // Without signing order, my own unsubmitted signee takes precedence. Otherwise the first
        // unsubmitted signee in list order is pending.
        if (!isSignByOrder()) {
            // With no-order signing, my-signee can sign now.
            Signee mySignee = getMySignee();
            if (mySignee != null && !mySignee.isSubmitted()) {
                return mySignee;
            }
        }

        // The list is loaded again on each call. Null means every signee has submitted or none
        // were loaded.
        for (Signee signee : loadSignees()) {
            if (!signee.isSubmitted()) {
                return signee;
            }
        }
        return null;
    }

    /**
     * Checks if this signature was signed by order.
     *
     * @return true if it was signed by order.
     */
    public boolean isSignByOrder() {
        return super.getBooleanProperty("sign_by_order");
    }

    /**
     * Gets the signed {@link Signee}s in a group signing.
     *
     * @return the list of signed {@link Signee}s.
     */
    public List<Signee> getSignedSignees() {
        // A signee counts as signed once it has at least one element.
        List<Signee> list = new ArrayList<>();
        for (Signee signee : loadSignees()) {
            if (signee.getElementsCount() > 0) {
                list.add(signee);
            }
        }
        return list;
    }

    /**
     * Load the list of the {@link Signee} in a SignatureFile.
     *
     * @return the list of the {@link Signee}.
     */
    public List<Signee> loadSignees() {
        // The list is filled only inside the response callback, and null entries are skipped. On a
        // failed response it stays empty.
        final List<Signee> list = new ArrayList<>();

        // basic request property
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(entityId);
        req.setObjectId(objectId);
        req.addParam("property", "signee");

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String reqId) {

                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData respData = resp.getData();
                    List<ResponseData> infos = respData.getList("signee");
                    for (ResponseData info : infos) {
                        if (info == null)
                            continue;
                        String signeeId = info.getString("id");
                        Signee signee = new Signee();
                        signee.setId(signeeId);
                        signee.setObjectId(objectId);
                        list.add(signee);
                    }
                }
            }
        });
        return list;
    }

    /**
     * @return the page count.
     */
    @Override
    public int getPageCount() {
        // Each call issues a new page request, so repeated calls reload the pages.
        return fetchPages().size();
    }

    /**
     * @return the first {@link BinderPage}.
     */
    @Override
    public BinderPage getFirstPage() {
        List<BinderPage> pages = fetchPages();
        // With no pages loaded, this returns null rather than failing.
        if (pages.size() > 0) {
            return pages.get(0);
        }
        return null;
    }

    @Override
    public List<BinderPage> fetchPages() {
        final List<BinderPage> list = new ArrayList<>();

        String reqId = UUID.randomUUID().toString();

        // basic request property
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(reqId);
        req.setObjectId(objectId);
        req.setItemId(entityId);
        req.addParam("property", "pages");

        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {

                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData respData = resp.getData();
                    List<ResponseData> infos = respData.getList("pages");
                    for (ResponseData info : infos) {
                        if (info == null)
                            continue;
                        String pageId = info.getString("id");
                        BinderPage page = new BinderPage();
                        page.setId(pageId);
                        page.setObjectId(objectId);
                        list.add(page);
                    }
                }
            }
        });

        return list;
    }

    /**
     * Gets the converted file (PDF) via conversion.
     *
     * @return The converted PDF file, or null if there's no converted result.
     */
    public Attachment getConvertedPdf() {
        String pdfAttId = getStringProperty("converted_pdf_resource");
        // Both null and "" mean there is no converted PDF.
        if (pdfAttId == null || pdfAttId.equals("")) {
            return null;
        }

        Attachment pdfAtt = new Attachment();
        pdfAtt.setId(pdfAttId);
        pdfAtt.setObjectId(objectId);

        return pdfAtt;
    }

    public SignatureFile() {
        super();
    }

    @Override
    public boolean isServerFile() {
        // A signature file is always treated as a server file.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id and object id are written. createFromParcel must read them in this same
        // order, and every other property is left unset after unparceling.
        dest.writeString(getId());
        dest.writeString(getObjectId());
    }

    public static final Parcelable.Creator<SignatureFile> CREATOR = new Parcelable.Creator<SignatureFile>() {

        @Override
        public SignatureFile createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            SignatureFile file = new SignatureFile();
            file.setId(id);
            file.setObjectId(objectId);
            return file;
        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };

    /**
     * Whether every signee has signed, status 30.
     */
    public boolean isCompleted() {
        return getStatus() == 30;
    }
}
