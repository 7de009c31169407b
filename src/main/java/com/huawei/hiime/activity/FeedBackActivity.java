package com.huawei.hiime.activity;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.hiime.R;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.BaseResponse;
import com.huawei.hiime.mvvm.api.entity.FeedbackHistoryEntity;
import com.huawei.hiime.mvvm.repository.FeedbackRepository;
import com.huawei.hiime.ui.adapter.CommonAdapter2;
import com.huawei.hiime.ui.adapter.CommonViewHolder;
import com.huawei.hiime.ui.adapter.FeedBackHistoryAdapter;

/**
 * 意见反馈界面：填写反馈内容和联系方式后提交，下面列出已提交的反馈及回复，可删除。
 */
public class FeedBackActivity extends BaseAppCompatActivity {
    private EditText contentEdit;
    private EditText contactEdit;
    private FeedBackHistoryAdapter historyAdapter;
    private FeedbackRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        repository = FeedbackRepository.getInstance(getApplication());
        contentEdit = findViewById(R.id.feedback_content);
        contactEdit = findViewById(R.id.feedback_contact);
        Button submitButton = findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });

        RecyclerView historyList = findViewById(R.id.feedback_history_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new FeedBackHistoryAdapter(this);
        // Only child clicks are used; plain and long clicks do nothing and the long click is not
        // consumed.
        historyAdapter.setOnItemClickListener(new CommonAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CommonViewHolder viewHolder, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, CommonViewHolder viewHolder, int position) {
                return false;
            }

            @Override
            public void onChildClick(View view, CommonViewHolder viewHolder, int position, int type, Object data) {
                // Type 0 is the delete button; data is the entry id.
                if (type == 0 && data instanceof Integer) {
                    // The id from the row is unboxed; rows with any other type or data are
                    // ignored.
                    deleteFeedback((Integer) data);
                }
            }
        });
        historyList.setAdapter(historyAdapter);
        loadHistory();
    }

    private void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        // Trimmed first, so whitespace-only content is rejected before any request is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Not cancelable, so the dialog stays until a result arrives. The observers are bound to
        // this activity, so results after it is destroyed are not delivered.
        showProgress(getString(R.string.feedback_submitting), false);
        // Contact may be an empty string; it is sent trimmed like the content.
        repository.sendFeedback(content, contactEdit.getText().toString().trim(), null)
            .observe(this, new Observer<ApiResponse<BaseResponse>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<BaseResponse> response) {
                    // The dialog closes on every result. A null response or body counts as a
                    // failure, and only status 0 counts as success.
                    dismissProgress();
                    if (response != null && response.body != null && response.body.status == 0) {
                        Toast.makeText(FeedBackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                        // Content is cleared only on success, so after a network error the text
                        // stays for another try.
                        contentEdit.setText("");
                        // The list is reloaded from the server so the new entry appears.
                        loadHistory();
                    } else {
                        Toast.makeText(FeedBackActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    private void loadHistory() {
        repository.fetchFeedHistory().observe(this, new Observer<ApiResponse<FeedbackHistoryEntity>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<FeedbackHistoryEntity> response) {
                // With no body the current list stays as it is and no error is shown.
                if (response == null || response.body == null) {
                    return;
                }
                historyAdapter.updateItems(response.body.getData(), true);
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    private void deleteFeedback(int msgId) {
        repository.deleteFeedHistory(msgId).observe(this, new Observer<ApiResponse<BaseResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<BaseResponse> response) {
                if (response != null && response.body != null && response.body.status == 0) {
                    // After a delete the whole list is fetched again instead of removing the row
                    // locally.
                    loadHistory();
                } else {
                    Toast.makeText(FeedBackActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
