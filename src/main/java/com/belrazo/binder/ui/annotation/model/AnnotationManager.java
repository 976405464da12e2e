package com.belrazo.binder.ui.annotation.model;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.annotation.element.ElementInfo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.common.ConfigPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared state of the annotation screens: the annotation mode, the members who place and sign
 * fields, the signature and initials images of the current user, and the page area.
 * <p>
 * Modes: 0 annotating, 1 preparing signature fields, 2 signing fields placed for the user, 3
 * viewing a signature file, 4 signing a document by oneself (placing and filling at once).
 */
public class AnnotationManager {
    private static final String TAG = "AnnotationManager";

    /**
     * Colors of the pen, highlight and shape tools.
     */
    public static final int[] presetColors = {
            Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), Color.parseColor("#9B9B9B"),
            Color.parseColor("#E14C3F"), Color.parseColor("#F5A623"), Color.parseColor("#7ED321"),
            Color.parseColor("#FFEB3B"), Color.parseColor("#4A90E2"), Color.parseColor("#9013FE")};

    private static AnnotationManager instance;

    private int mode = 0;
    private int state = 0;
    private boolean toolbarLocked = false;
    private boolean disabled = false;
    private boolean anonymous = false;
    private float density;
    private float scale;
    private RectF validRegion;
    private String initialsPath;
    private String textSignaturePath;
    private String savedSignatureName;
    private String handleImagePath;
    private Member currentUser;
    private Member currentMember;
    private ElementInfo currentShape;
    private final List<Member> signers = new ArrayList<>();
    private final List<String> pendingSigners = new ArrayList<>();
    private final Map<String, Member> elementSigners = new HashMap<>();
    private final Map<String, Member> assignees = new HashMap<>();
    private final Map<String, Signee> signees = new HashMap<>();
    private final Set<String> signedElements = new HashSet<>();

    public static synchronized AnnotationManager getInstance() {
        if (instance == null) {
            instance = new AnnotationManager();
        }
        return instance;
    }

    private AnnotationManager() {
        density = Resources.getSystem().getDisplayMetrics().density;
        scale = density;
    }

    /**
     * Starts a new session in the given mode, forgetting the members and fields of the last one.
     */
    public void reset(int mode) {
        this.mode = mode;
        state = 0;
        toolbarLocked = false;
        disabled = false;
        currentMember = null;
        currentShape = null;
        validRegion = null;
        signers.clear();
        pendingSigners.clear();
        elementSigners.clear();
        assignees.clear();
        signees.clear();
        signedElements.clear();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isToolbarLocked() {
        return toolbarLocked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Factor from field units to view pixels.
     */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The page area in view coordinates; elements are kept inside it.
     */
    public RectF getValidRegion() {
        return validRegion;
    }

    public void setPageRect(RectF pageRect) {
        this.validRegion = pageRect == null ? null : new RectF(pageRect);
    }

    public int getDefaultFillColor() {
        return Color.parseColor("#E6EEFF");
    }

    /**
     * The user's saved signature picture, kept in the app's settings ("KEY_SIGNATURE_PATH"), where
     * the meet reads it; null when none is saved.
     */
    public String getSignaturePath() {
        return ConfigPrefs.getString("KEY_SIGNATURE_PATH", null);
    }

    /**
     * Saves the path of the user's signature picture; null or empty removes it.
     */
    public void setSignaturePath(String signaturePath) {
        if (TextUtils.isEmpty(signaturePath)) {
            ConfigPrefs.removeValue("KEY_SIGNATURE_PATH");
        } else {
            ConfigPrefs.putString("KEY_SIGNATURE_PATH", signaturePath);
        }
    }

    public String getInitialsPath() {
        return initialsPath;
    }

    public void setInitialsPath(String initialsPath) {
        this.initialsPath = initialsPath;
    }

    public void setTextSignaturePath(String textSignaturePath) {
        this.textSignaturePath = textSignaturePath;
    }

    /**
     * Remembers the name the signature image was uploaded under.
     */
    public void saveSignaturePath(String name) {
        this.savedSignatureName = name;
    }

    public String getHandleImagePath() {
        return handleImagePath;
    }

    public String getUserName() {
        return currentUser != null ? currentUser.getFullName() : null;
    }

    public Member getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Member currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * The current user as a member of the signing session, with the colors given to signers.
     */
    public Member getMyMember() {
        if (currentUser != null) {
            Member signer = findMember(currentUser.getId());
            return signer != null ? signer : currentUser;
        }
        return null;
    }

    /**
     * The member whose fields are being placed.
     */
    public Member getCurrentMember() {
        return currentMember;
    }

    public void setCurrentMember(Member currentMember) {
        this.currentMember = currentMember;
    }

    public Member getCurrentAssignee() {
        return currentMember;
    }

    public ElementInfo getCurrentShape() {
        return currentShape;
    }

    public void addSigner(Member member) {
        if (member == null) {
            return;
        }
        for (Member signer : signers) {
            if (signer.equals(member)) {
                return;
            }
        }
        signers.add(member);
        if (currentMember == null) {
            currentMember = member;
        }
    }

    public List<Member> getSigners() {
        return signers;
    }

    public void addPendingSigner(String email) {
        if (!TextUtils.isEmpty(email) && !pendingSigners.contains(email)) {
            pendingSigners.add(email);
        }
    }

    /**
     * A member by member id, user id or the id of an element placed for the member.
     */
    public Member findMember(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Member signer = elementSigners.get(id);
        if (signer != null) {
            return signer;
        }
        for (Member member : signers) {
            if (id.equals(member.getId()) || id.equals(member.getUserId())) {
                return member;
            }
        }
        return null;
    }

    public Member getMember(String ownerId) {
        Member member = findMember(ownerId);
        if (member == null && currentUser != null && ownerId != null
                && (ownerId.equals(currentUser.getId()) || ownerId.equals(currentUser.getUserId()))) {
            return currentUser;
        }
        return member;
    }

    public void setElementSigner(String elementId, Member signer) {
        elementSigners.put(elementId, signer);
    }

    public Member getAssignee(String elementId) {
        return assignees.get(elementId);
    }

    public void setAssignee(String elementId, Member assignee) {
        assignees.put(elementId, assignee);
    }

    public Signee getSignee(String elementId) {
        return signees.get(elementId);
    }

    public void setSignee(String elementId, Signee signee) {
        signees.put(elementId, signee);
    }

    public boolean isElementSigned(String elementId) {
        return signedElements.contains(elementId);
    }

    public void setElementSigned(String elementId, boolean signed) {
        if (signed) {
            signedElements.add(elementId);
        } else {
            signedElements.remove(elementId);
        }
    }
}
