package com.belrazo.binder.model.entity;

import com.belrazo.isdk.util.StringUtils;

public class SignatureElement extends SvgTag {
    private Signee assignedSignee;

    private boolean locallySigned;
    private Signee signee;

    /**
     * Keeps the same Signee instance while the signee id is unchanged; an empty id clears it.
     */
    public Signee getSignee() {
        if (assignedSignee != null) {
            return assignedSignee;
        }
        String signeeId = super.getStringProperty("element_signature_signee");

        if (StringUtils.isEmpty((CharSequence) signeeId)) {
            signee = null;
        } else {
            if (signee == null || !StringUtils.equals(signee.getId(), signeeId)) {
                signee = new Signee();
                signee.setId(signeeId);
                signee.setObjectId(objectId);
            }
        }
        return signee;
    }

    public boolean isSigned() {
        return super.getBooleanProperty("is_signed");
    }

    /**
     * The local flag is set only through the setter and is independent of isSigned.
     */
    public boolean isLocallySigned() {
        return locallySigned;
    }

    public void setLocallySigned(boolean locallySigned) {
        this.locallySigned = locallySigned;
    }

    /**
     * Whether the signee may leave the element unfilled.
     */
    public boolean isOptional() {
        return super.getBooleanProperty("is_optional");
    }

    /**
     * Gives the element to a signee before the server has stored the assignment; that signee is
     * returned from then on instead of the stored one.
     */
    public void setSignee(Signee signee) {
        this.assignedSignee = signee;
    }
}
