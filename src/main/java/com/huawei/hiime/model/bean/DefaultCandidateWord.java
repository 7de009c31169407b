/*
 * Holds the default candidate string lists for several input contexts (URIs, email, passwords,
 * English, simplified and traditional Chinese) as read from JSON with Gson. Each context carries a
 * list under the JSON key "default" through BaseDefaultCandidateWord, and the URI and email
 * contexts extend it with extra lists. Fields are filled only by deserialization or by setters, so
 * any context or list absent from the input stays null and callers must check before use.
 */
package com.huawei.hiime.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@KeepNotProguard
public class DefaultCandidateWord {
    /**
     * Only uri and email use subclasses; the other four contexts hold just the base "default"
     * list.
     */
    private UriDefaultCandidateWord uri;
    private EmailDefaultCandidateWord email;
    private BaseDefaultCandidateWord password;
    private BaseDefaultCandidateWord english;
    private BaseDefaultCandidateWord simplifiedChinese;
    private BaseDefaultCandidateWord traditionalChinese;

    public UriDefaultCandidateWord getUri() {
        return uri;
    }

    /**
     * Replaces the whole URI entry; nothing is merged with lists already held.
     */
    public void setUri(UriDefaultCandidateWord uri) {
        this.uri = uri;
    }

    public EmailDefaultCandidateWord getEmail() {
        return email;
    }

    public void setEmail(EmailDefaultCandidateWord email) {
        this.email = email;
    }

    public BaseDefaultCandidateWord getPassword() {
        return password;
    }

    public void setPassword(BaseDefaultCandidateWord password) {
        this.password = password;
    }

    public BaseDefaultCandidateWord getEnglish() {
        return english;
    }

    public void setEnglish(BaseDefaultCandidateWord english) {
        this.english = english;
    }

    public BaseDefaultCandidateWord getSimplifiedChinese() {
        return simplifiedChinese;
    }

    public void setSimplifiedChinese(BaseDefaultCandidateWord simplifiedChinese) {
        this.simplifiedChinese = simplifiedChinese;
    }

    public BaseDefaultCandidateWord getTraditionalChinese() {
        return traditionalChinese;
    }

    public void setTraditionalChinese(BaseDefaultCandidateWord traditionalChinese) {
        this.traditionalChinese = traditionalChinese;
    }

    @KeepNotProguard
    public static class BaseDefaultCandidateWord {
        /**
         * default is a Java keyword and can't be a field name, so Gson maps the JSON key "default"
         * onto defaultWords instead.
         */
        @SerializedName("default")
        private List<String> defaultWords;

        public List<String> getDefaultWords() {
            return defaultWords;
        }

        public void setDefaultWords(List<String> defaultWords) {
            this.defaultWords = defaultWords;
        }
    }

    /**
     * Inherits defaultWords, so a uri JSON object can carry "default" alongside these five lists.
     */
    @KeepNotProguard
    public static class UriDefaultCandidateWord extends BaseDefaultCandidateWord {
        /**
         * Each list is read as given; no ordering, deduplication or validation takes place here.
         */
        private List<String> httpSchemeSpecificPart;
        private List<String> httpsSchemeSpecificPart;
        private List<String> protocol;
        private List<String> host;
        private List<String> domain;

        public List<String> getHttpSchemeSpecificPart() {
            return httpSchemeSpecificPart;
        }

        public void setHttpSchemeSpecificPart(List<String> httpSchemeSpecificPart) {
            this.httpSchemeSpecificPart = httpSchemeSpecificPart;
        }

        public List<String> getHttpsSchemeSpecificPart() {
            return httpsSchemeSpecificPart;
        }

        public void setHttpsSchemeSpecificPart(List<String> httpsSchemeSpecificPart) {
            this.httpsSchemeSpecificPart = httpsSchemeSpecificPart;
        }

        public List<String> getProtocol() {
            return protocol;
        }

        public void setProtocol(List<String> protocol) {
            this.protocol = protocol;
        }

        public List<String> getHost() {
            return host;
        }

        public void setHost(List<String> host) {
            this.host = host;
        }

        public List<String> getDomain() {
            return domain;
        }

        public void setDomain(List<String> domain) {
            this.domain = domain;
        }
    }

    /**
     * Inherits defaultWords, so an email JSON object can carry "default", "suffix" and
     * "shortSuffix" together.
     */
    @KeepNotProguard
    public static class EmailDefaultCandidateWord extends BaseDefaultCandidateWord {
        /**
         * suffix and shortSuffix are two independent lists; nothing here ties one to the other or
         * to the base list.
         */
        private List<String> suffix;
        private List<String> shortSuffix;

        public List<String> getSuffix() {
            return suffix;
        }

        public void setSuffix(List<String> suffix) {
            this.suffix = suffix;
        }

        public List<String> getShortSuffix() {
            return shortSuffix;
        }

        public void setShortSuffix(List<String> shortSuffix) {
            this.shortSuffix = shortSuffix;
        }
    }
}
