/*
 * Holds one account's settings in memory and moves them to and from AccountManager's shared
 * preferences. writeTo and readFrom store every field under keys prefixed with the uuid and a dot,
 * and removeFrom deletes all such keys. The uuid is fixed at construction and is the account's
 * identity for equals, hashCode and the key prefix. Server details live as URI strings that are
 * decoded through MailUriParser when a Store is needed. Trusted certificates are kept as Base64
 * strings so they fit the same preferences, and the local message store is created lazily and then
 * reused.
 */
package com.welbefen.kit.mail.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.crypto.PgpController;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.MailUriParser;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One mail account: its address, its incoming and outgoing servers (stored as URIs, see
 * {@link MailUriParser}), the names of its special folders and its settings. Saved in the
 * preferences of {@link AccountManager} under its uuid.
 */
public class Account implements Describable {

    public static final String INBOX = "INBOX";
    /**
     * Minutes; it is the initial value and also the default when the preferences lack the key.
     */
    private static final int DEFAULT_CHECK_FREQUENCY = 15;

    /**
     * The sender identity of an account.
     */
    public static class Identity {
        private final String name;
        private final String email;

        Identity(String name, String email) {
            this.name = name;
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }
    }

    private final String uuid;
    private String accountId;
    private String description;
    private String name;
    private String email;
    private String storeUri;
    private String transportUri;
    /**
     * -1 until a protocol is chosen; readFrom uses the same default.
     */
    private int incomingProtocol = -1;
    private String draftsFolderName;
    private String sentFolderName;
    private String trashFolderName;
    private String outboxFolderName;
    private String archiveFolderName;
    private String spamFolderName;
    private String lastSelectedFolderName;
    private boolean enabled = true;
    private boolean notifyEnabled = true;
    private int checkFrequency = DEFAULT_CHECK_FREQUENCY;
    private boolean certificateAccepted;
    /**
     * Base64 of each certificate's DER encoding, in the order accepted and without duplicates.
     */
    private final List<String> acceptedCertificates = new ArrayList<>();
    /**
     * Position in AccountManager's list, set on loading and on first save; it is not written to
     * the preferences.
     */
    private int accountNumber;
    /**
     * Created on first use by getLocalStore and kept for the life of this object.
     */
    private LocalStore localStore;

    Account(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Gets a fresh random uuid; the account stays unlisted until AccountManager saves it.
     */
    static Account create() {
        return new Account(UUID.randomUUID().toString());
    }

    public String getUuid() {
        return uuid;
    }

    /** The id the app knows the account by (its address once set up). */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountUuid(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String getDescription() {
        // Falls back to the email, so an account without its own description shows its address;
        // toString uses this too.
        return description != null ? description : email;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The mailbox the account stands for, as the chat list keys it ("mxmail://" + this). */
    public String getAccountName() {
        // The email stands in when accountId was never set.
        return accountId != null ? accountId : email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Identity getIdentity(int index) {
        return new Identity(name, email);
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    /**
     * Package-private: only AccountManager numbers accounts.
     */
    void setAccountNumber(int accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * True when one of the addresses is this account's.
     */
    public boolean isSelf(Address[] addresses) {
        // A null address list, or no own address, counts as not self.
        if (addresses == null || email == null) {
            return false;
        }
        for (Address a : addresses) {
            // Compares without regard to case and skips null entries, so an address differing only
            // in letter case still matches.
            if (a != null && email.equalsIgnoreCase(a.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public String getTransportUri() {
        return transportUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    /** 2 for IMAP, 0 for POP3. */
    public void setIncomingProtocol(int incomingProtocol) {
        this.incomingProtocol = incomingProtocol;
    }

    public int getIncomingProtocol() {
        return incomingProtocol;
    }

    public boolean isImap() {
        // Judged by the URI's scheme prefix, not by incomingProtocol; a null store URI gives
        // false.
        return storeUri != null && storeUri.startsWith("imap");
    }

    /**
     * The inbox, default and open folder are all fixed to INBOX, whatever the server calls them.
     */
    public String getInboxFolderName() {
        return INBOX;
    }

    public String getDefaultFolderName() {
        return INBOX;
    }

    public String getOpenFolderName() {
        return INBOX;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String draftsFolderName) {
        this.draftsFolderName = draftsFolderName;
    }

    public String getSentFolderName() {
        return sentFolderName;
    }

    public void setSentFolderName(String sentFolderName) {
        this.sentFolderName = sentFolderName;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String trashFolderName) {
        this.trashFolderName = trashFolderName;
    }

    /** Where deleted messages go: the trash folder. */
    public String getDeletedFolderName() {
        return trashFolderName;
    }

    public String getOutboxFolderName() {
        return outboxFolderName;
    }

    public void setOutboxFolderName(String outboxFolderName) {
        this.outboxFolderName = outboxFolderName;
    }

    public String getArchiveFolderName() {
        return archiveFolderName;
    }

    public void setArchiveFolderName(String archiveFolderName) {
        this.archiveFolderName = archiveFolderName;
    }

    public boolean hasArchiveFolder() {
        // A null or an empty name both mean there is no archive folder; hasSpamFolder uses the
        // same rule.
        return archiveFolderName != null && !archiveFolderName.isEmpty();
    }

    public String getSpamFolderName() {
        return spamFolderName;
    }

    public void setSpamFolderName(String spamFolderName) {
        this.spamFolderName = spamFolderName;
    }

    public boolean hasSpamFolder() {
        return spamFolderName != null && !spamFolderName.isEmpty();
    }

    public String getLastSelectedFolderName() {
        // Falls back to INBOX when nothing has been selected or stored.
        return lastSelectedFolderName != null ? lastSelectedFolderName : INBOX;
    }

    public void setLastSelectedFolderName(String lastSelectedFolderName) {
        this.lastSelectedFolderName = lastSelectedFolderName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The device can hold its mail (its private storage always can). */
    public boolean isAvailable(Context context) {
        return context.getFilesDir() != null;
    }

    /** Both servers are set. */
    public boolean isConfigured() {
        // Checks only that both URIs are present, not that they decode or connect.
        return storeUri != null && transportUri != null;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /** Minutes between mail checks; -1 for never. */
    public int getCheckFrequency() {
        return checkFrequency;
    }

    public void setCheckFrequency(int checkFrequency) {
        this.checkFrequency = checkFrequency;
    }

    public String getLocalStorageProviderId() {
        return "InternalStorage";
    }

    /**
     * Makes the account usable: enabled, with its local folders in place.
     */
    public void initialize(Context context) {
        // Set before the folders are opened, so the account stays enabled even when opening fails
        // and the exception is thrown.
        enabled = true;
        try {
            LocalStore store = getLocalStore();
            // Opens the inbox and whichever of the drafts, sent and trash folders have names;
            // unnamed ones are skipped, and the outbox, archive and spam folders are not opened
            // here.
            store.getFolder(getInboxFolderName()).open(0);
            for (String folder : new String[]{draftsFolderName, sentFolderName, trashFolderName}) {
                if (folder != null) {
                    store.getFolder(folder).open(0);
                }
            }
        } catch (MessagingException e) {
            // The checked MessagingException is rethrown unchecked, so callers need not declare it
            // but see failures as IllegalStateException.
            throw new IllegalStateException("Unable to prepare the local store of " + email, e);
        }
    }

    /**
     * Synchronized so that threads asking at the same time get the same instance. It uses
     * MXMail.app as context, which AccountManager's constructor fills in when unset.
     */
    public synchronized LocalStore getLocalStore() throws MessagingException {
        if (localStore == null) {
            localStore = new LocalStore(this, com.welbefen.kit.mail.MXMail.app);
        }
        return localStore;
    }

    /**
     * The incoming server.
     */
    public Store getStore() {
        // Returns a new Store on every call, built from the current store URI and the certificates
        // accepted so far, so a later acceptance reaches only Stores made after it.
        return new Store(MailUriParser.decodeStoreUri(storeUri), getAcceptedCertificates());
    }

    /** No OpenPGP provider is installed with the app. */
    public PgpController getCryptoProvider() {
        return new PgpController();
    }

    public void setCertificateAccepted(boolean accepted) {
        this.certificateAccepted = accepted;
    }

    public boolean isCertificateAccepted() {
        return certificateAccepted;
    }

    /**
     * Trusts this certificate for the account's servers from now on.
     */
    public void acceptCertificate(CheckDirection direction, X509Certificate certificate) throws CertificateException {
        try {
            // NO_WRAP keeps each entry on one line, and the Base64 alphabet has no comma, which
            // lets writeTo join the list with commas and readFrom split it back.
            String encoded = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
            // Accepting the same certificate twice leaves a single entry.
            if (!acceptedCertificates.contains(encoded)) {
                acceptedCertificates.add(encoded);
            }
        } catch (CertificateEncodingException e) {
            // Wrapped so callers handle a single exception type.
            throw new CertificateException(e);
        }
    }

    public List<X509Certificate> getAcceptedCertificates() {
        List<X509Certificate> out = new ArrayList<>();
        try {
            // A decoding failure ends the loop without being reported, and the list then holds
            // only the certificates decoded before it.
            CertificateFactory f = CertificateFactory.getInstance("X.509");
            for (String encoded : acceptedCertificates) {
                out.add((X509Certificate) f.generateCertificate(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP))));
            }
        } catch (CertificateException ignored) {
        }
        return out;
    }

    public void save(AccountManager manager) {
        manager.save(this);
    }

    // ---- preferences

    void writeTo(SharedPreferences.Editor e) {
        // Each key is the uuid, a dot and the field name, so several accounts share one
        // preferences file; the caller commits the editor.
        String p = uuid + ".";
        e.putString(p + "accountId", accountId);
        e.putString(p + "description", description);
        e.putString(p + "name", name);
        e.putString(p + "email", email);
        e.putString(p + "storeUri", storeUri);
        e.putString(p + "transportUri", transportUri);
        e.putInt(p + "incomingProtocol", incomingProtocol);
        e.putString(p + "draftsFolderName", draftsFolderName);
        e.putString(p + "sentFolderName", sentFolderName);
        e.putString(p + "trashFolderName", trashFolderName);
        e.putString(p + "outboxFolderName", outboxFolderName);
        e.putString(p + "archiveFolderName", archiveFolderName);
        e.putString(p + "spamFolderName", spamFolderName);
        e.putString(p + "lastSelectedFolderName", lastSelectedFolderName);
        e.putBoolean(p + "enabled", enabled);
        e.putBoolean(p + "notifyEnabled", notifyEnabled);
        e.putInt(p + "checkFrequency", checkFrequency);
        e.putBoolean(p + "certificateAccepted", certificateAccepted);
        // Stored as one comma-joined string, so an empty list becomes an empty string.
        e.putString(p + "acceptedCertificates", android.text.TextUtils.join(",", acceptedCertificates));
    }

    void readFrom(SharedPreferences s) {
        String p = uuid + ".";
        accountId = s.getString(p + "accountId", null);
        description = s.getString(p + "description", null);
        name = s.getString(p + "name", null);
        email = s.getString(p + "email", null);
        storeUri = s.getString(p + "storeUri", null);
        transportUri = s.getString(p + "transportUri", null);
        // These defaults match the field initialisers, so a missing key reads back as a new
        // account would start.
        incomingProtocol = s.getInt(p + "incomingProtocol", -1);
        draftsFolderName = s.getString(p + "draftsFolderName", null);
        sentFolderName = s.getString(p + "sentFolderName", null);
        trashFolderName = s.getString(p + "trashFolderName", null);
        outboxFolderName = s.getString(p + "outboxFolderName", null);
        archiveFolderName = s.getString(p + "archiveFolderName", null);
        spamFolderName = s.getString(p + "spamFolderName", null);
        lastSelectedFolderName = s.getString(p + "lastSelectedFolderName", null);
        enabled = s.getBoolean(p + "enabled", true);
        notifyEnabled = s.getBoolean(p + "notifyEnabled", true);
        checkFrequency = s.getInt(p + "checkFrequency", DEFAULT_CHECK_FREQUENCY);
        certificateAccepted = s.getBoolean(p + "certificateAccepted", false);
        // Cleared first so that reading twice does not duplicate entries.
        acceptedCertificates.clear();
        String certs = s.getString(p + "acceptedCertificates", "");
        // Guarded because splitting an empty string gives one empty element, which would otherwise
        // be added as a certificate.
        if (!certs.isEmpty()) {
            for (String c : certs.split(",")) {
                acceptedCertificates.add(c);
            }
        }
    }

    void removeFrom(SharedPreferences.Editor e, SharedPreferences s) {
        // Walks every key in the file and marks those with this account's prefix for removal; they
        // go only when the caller commits the editor.
        for (String key : s.getAll().keySet()) {
            if (key.startsWith(uuid + ".")) {
                e.remove(key);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the uuid alone, so two objects read from the same preferences are equal even
        // if their fields have since drifted apart.
        return o instanceof Account && uuid.equals(((Account) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
