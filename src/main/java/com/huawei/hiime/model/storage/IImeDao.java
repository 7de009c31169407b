/*
 * Declares data-access operations that each take the target table name first. One method can
 * therefore serve several tables of the same shape, such as the four input-history tables or the
 * three language default-candidate tables that ImeSQLiteOpenHelper creates. Lookups return
 * CandidateWord, emoticon, DouTu or cell-dictionary beans, and writes take the matching bean or
 * plain ids and text.
 */
package com.huawei.hiime.model.storage;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.InputText;
import com.huawei.hiime.model.bean.doutu.DoutuItem;
import com.huawei.hiime.model.bean.emoji.BaseEmoticon;
import com.huawei.hiime.mvvm.api.entity.CellDictClazz;

import java.util.List;

/**
 * ime.db的数据访问接口：输入历史、默认候选词、最近使用的表情和斗图、细胞词库分类
 */
public interface IImeDao {
    void insertInputHistory(String tableName, InputText inputText);

    /**
     * The three history lookups differ only in their key: the input field, the user and a
     * frequency, or a text prefix.
     */
    List<CandidateWord> getInputHistoryByFields(String tableName, String packageName, String viewType, String fieldId);

    List<CandidateWord> getInputHistoryByFrequency(String tableName, String packageName, String userId, int frequency);

    List<CandidateWord> getInputHistoryByPrefix(String tableName, String prefix);

    void updateInputHistoryAssociativeText(String tableName, InputText inputText);

    void updateFrequencyById(String tableName, String id);

    void deleteInputHistory(String tableName, String id);

    /**
     * The candidate tables carry a groupNum column, and wordsPerGroup is passed with the word list
     * to fill it.
     */
    void initDefaultCandidateWords(String tableName, List<String> words, int wordsPerGroup);

    void updateDefaultCandidateWordFrequency(String tableName, String text);

    List<CandidateWord> getDefaultCandidateWords(String tableName, int caseMode);

    void insertRecentEmoticon(String tableName, BaseEmoticon baseEmoticon);

    /**
     * The recent-item readers take a row limit from the caller.
     */
    List<BaseEmoticon> getRecentEmoticons(String tableName, int limit);

    void insertRecentDouTu(String tableName, DoutuItem douTu);

    List<DoutuItem> getRecentDouTus(String tableName, int limit);

    void insertCellDictSubClazz(String tableName, CellDictClazz clazz);

    List<CellDictClazz> getCellDictSubClazzs(String tableName, int limit);

    void deleteCellDictClazz(String tableName, String parentId, String subId);
}
