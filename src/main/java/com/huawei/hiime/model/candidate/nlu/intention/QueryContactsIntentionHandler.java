/*
 * Answers a contacts query intention. It reads a contact name from the intention's first
 * attribute, searches the contacts database with it through the app instance, and passes the
 * matches to the listener. A seed is reported only when the search returned candidates, and
 * doQuery does nothing.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.contacts.ContactsDBHelper;
import com.huawei.hiime.model.out.nlu.entity.BaseEntity;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.out.nlu.intention.QueryContactsAttribute;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;

import java.util.List;

public class QueryContactsIntentionHandler implements IIntentionCandidateHandler
{

    @Override
    public void handleIntention(ImeInfo imeInfo, Intention intention, ICandidateListener listener)
    {
        Logger.infoWithCode("QueryContactsIntentionHandler", imeInfo.getCode(), "parse query contacts intention.");
        String name = getContactName(imeInfo, intention);
        // Any missing link in the attribute chain ends here with a null candidate list.
        if (TextUtils.isEmpty(name))
        {
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }
        List<CandidateWord> words = ContactsDBHelper.searchContactsByKeyword(ChocolateApp.getInstance(), name, 3);
        // The listener receives the search result as returned, even when it is null or empty, and
        // is called before the seed report.
        listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, words);
        if (!EmptyUtil.isEmpty(words))
        {
            SeedUtil.reportSeed(205);
        }
    }

    /**
     * Contacts results come only from handleIntention.
     */
    @Override
    public void doQuery(CandidateWord word, ICandidateListener listener)
    {
        //do nothing
    }

    /**
     * Walks from the attribute list to the first attribute, then its first name entity, then that
     * entity's original text. Each null or empty step logs which step failed and returns null. For
     * example, attributes present but an empty name list stops at the third check.
     */
    private String getContactName(ImeInfo imeInfo, Intention intention)
    {
        List<JsonElement> attributes = intention.getAttributes();
        if (EmptyUtil.isEmpty(attributes))
        {
            Logger.infoWithCode("QueryContactsIntentionHandler", imeInfo.getCode(), "getContactName query contacts attributes is empty.");
            return null;
        }
        // Only the first attribute, and below it only the first name entity, is used; later ones
        // are ignored.
        QueryContactsAttribute attribute = GsonUtil.fromJsonElement(attributes.get(0), QueryContactsAttribute.class);
        if (attribute == null)
        {
            Logger.infoWithCode("QueryContactsIntentionHandler", imeInfo.getCode(), "getContactName query contacts attribute is null.");
            return null;
        }
        List<BaseEntity> names = attribute.getName();
        if (EmptyUtil.isEmpty(names))
        {
            Logger.infoWithCode("QueryContactsIntentionHandler", imeInfo.getCode(), "getContactName names is empty.");
            return null;
        }
        BaseEntity entity = names.get(0);
        if (entity == null)
        {
            Logger.infoWithCode("QueryContactsIntentionHandler", imeInfo.getCode(), "getContactName name entity is null.");
            return null;
        }
        // The entity's original text becomes the search keyword.
        String name = entity.getOriText();
        if (TextUtils.isEmpty(name))
        {
            Logger.infoWithCode("QueryContactsIntentionHandler", imeInfo.getCode(), "getContactName name is empty.");
            return null;
        }
        return name;
    }
}
