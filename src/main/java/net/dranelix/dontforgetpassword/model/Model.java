/*
 * Plain data holder for one stored entry, built either with all thirteen fields at once or empty
 * and filled afterwards. The website, bank and credit card screens and the backup all pass entries
 * around as this one type, each filling the fields it needs. guid and type have getters but no
 * setters, unlike every other field.
 */
package net.dranelix.dontforgetpassword.model;

import java.io.Serializable;

/**
 * One stored entry. type: 0 website, 1 bank, 2 credit card. Serializable so it travels in dialog
 * arguments; the getters and the no-argument constructor let Jackson write and read it for backup
 * and restore.
 */
public class Model implements Serializable {
    /**
     * Identifies the entry for later changes; the tests pass getGuid to updateModel to address one
     * stored row.
     */
    private String guid;
    private int type;
    private String name;
    private String password;
    /**
     * The password as displayed, with each character picked in PasswordHideDialog replaced by '*';
     * password keeps the full text, so "abcd" with two picked characters is stored as "abcd" and
     * shown as "a**d".
     */
    private String visiblePassword;
    private String subPassword;
    /**
     * Same pairing as password and visiblePassword, for subPassword.
     */
    private String visibleSubPassword;
    private String description;
    /**
     * Filled for bank entries, together with owner; card entries use cardNumber and owner instead.
     */
    private String accountNumber;
    private String cardNumber;
    private String owner;
    /**
     * Filled from the website dialog's url and id fields.
     */
    private String url;
    private String id;

    public Model() {
    }

    /**
     * Arguments are all Strings after type, so swapping two of them, such as accountNumber and
     * cardNumber, still compiles; keep this order when calling it.
     */
    public Model(String guid, int type, String name, String password, String visiblePassword,
                 String subPassword, String visibleSubPassword, String description,
                 String accountNumber, String cardNumber, String owner, String url, String id) {
        this.guid = guid;
        this.type = type;
        this.name = name;
        this.password = password;
        this.visiblePassword = visiblePassword;
        this.subPassword = subPassword;
        this.visibleSubPassword = visibleSubPassword;
        this.description = description;
        this.accountNumber = accountNumber;
        this.cardNumber = cardNumber;
        this.owner = owner;
        this.url = url;
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVisiblePassword() {
        return visiblePassword;
    }

    public void setVisiblePassword(String visiblePassword) {
        this.visiblePassword = visiblePassword;
    }

    public String getSubPassword() {
        return subPassword;
    }

    public void setSubPassword(String subPassword) {
        this.subPassword = subPassword;
    }

    public String getVisibleSubPassword() {
        return visibleSubPassword;
    }

    public void setVisibleSubPassword(String visibleSubPassword) {
        this.visibleSubPassword = visibleSubPassword;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
