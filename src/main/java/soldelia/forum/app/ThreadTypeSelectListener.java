/*
 * Reacts to a thread-type choice on the create-post screen. It saves the previous type id, applies
 * the new selection and refreshes the type view. For buy-sale or app-feedback template forums, it
 * compares the editor text with the old type's template by MD5 and either replaces the content
 * directly or asks the user first. It then rechecks the post-create steps and saves the draft.
 */
package soldelia.forum.app;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import soldelia.forum.dto.TTypes;
import soldelia.forum.util.ForumThreadTypeManager;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.StringCodec;
import soldelia.forum.util.TUtil;

class ThreadTypeSelectListener implements ForumThreadTypeManager.ForumThreadTypeListener {

    private final PostCreateFragment fragment;

    ThreadTypeSelectListener(PostCreateFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onSelectOptions(List<TTypes> typeList) {

        // The selection is logged as JSON before the attached check, so it is logged even when the
        // result is then ignored.
        TUtil.log(PostCreateFragment.TAG, String.format("ThreadType onSelectOptions [size: %s] data: %s", typeList.size(), GsonHelper.getGson().toJson(typeList)));

        if (fragment.getLifecycleActivity() == null) {
            return;
        }

        // size() is never negative, so this block runs for every list, including an empty one.
        if (typeList.size() >= 0) {
            // Backup Last Selected Type ID.
            fragment.mLastTypeId = fragment.getTypeId();

            // Get selected type Id
            fragment.updateTypeIdsAfterSelected(typeList);
            // Update post create thread type view
            fragment.updateThreadTypeView();

            // Insert template
            if (fragment.getLifecycleActivity() != null
                    && fragment.getForumDetailsManager() != null
                    && fragment.mEtContent != null
                    && fragment.getTypeId() != null) {

                // mLastTypeId was saved before updateTypeIdsAfterSelected ran, so it holds the
                // type that was in effect before this choice.
                TUtil.log(PostCreateFragment.TAG, String.format("promptUserIfAnyTemplateIsAvailable, TypeId LAST[%s], NEW[%s]", fragment.mLastTypeId, fragment.getTypeId()));
                if (fragment.isTemplateBuySale() || fragment.isTemplateAppFeedback()) {
                    TTypes selectedType = null;
                    // The old type's template is the text the editor may still contain. With no
                    // previous type, selectedType stays null and no template is compared.
                    if (fragment.mLastTypeId != null) {
                        selectedType = fragment.getForumDetailsManager().getThreadTypeByIndex(
                                fragment.getForumDetailsManager().getThreadTypeListIndexById(fragment.mLastTypeId));
                    }
                    String selectedTypeTemplate = null;
                    // Buy-sale forums use the raw template, while app-feedback forums pass it
                    // through getAppFeedbackTemplate first.
                    if (selectedType != null) {
                        if (fragment.isTemplateBuySale()) {
                            selectedTypeTemplate = selectedType.getTemplate();
                        } else if (fragment.isTemplateAppFeedback()) {
                            selectedTypeTemplate = fragment.getAppFeedbackTemplate(selectedType.getTemplate());
                        }else {
                            selectedTypeTemplate = "";
                        }
                    }
                    String currentContent = fragment.mEtContent.getText().toString().trim();

                    String selectedTypeTemplateMD5 = selectedTypeTemplate != null ? StringCodec.md5sum(selectedTypeTemplate.trim()) : null;
                    String contentMD5 = currentContent != null ? StringCodec.md5sum(currentContent.trim()) : null;

                    // The content counts as the default template when its trimmed text hashes the
                    // same as the old type's trimmed template, for example untouched template
                    // text. Edited text, or no old template, leaves this false.
                    boolean isDafaultTemplate = false;
                    if (contentMD5 == null) {
                        isDafaultTemplate = true;
                    } else if (selectedTypeTemplateMD5 != null && selectedTypeTemplateMD5.equals(contentMD5)) {
                        isDafaultTemplate = true;
                    }

                    TUtil.logError(PostCreateFragment.TAG, String.format("promptUserIfAnyTemplateIsAvailable >> Using Default Template: [%s]\n\n" +
                                    "LAST Template:\n[%s][length: %s] MD5:[%s]\n\n" +
                                    "Content:\n[%s][length: %s] MD5:[%s]",
                            isDafaultTemplate,
                            selectedTypeTemplate,
                            selectedTypeTemplate != null ? selectedTypeTemplate.length() : -1,
                            selectedTypeTemplateMD5,
                            currentContent,
                            currentContent != null ? currentContent.length() : -1,
                            contentMD5));

                    // The prompt appears only for non-empty content that differs from the old
                    // template. Otherwise the content is replaced without asking, with true as the
                    // argument.
                    if (!isDafaultTemplate && currentContent.length() >= 1) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getLifecycleActivity());
                        builder.setMessage(R.string.xd_createPost_insertTemplate);
                        builder.setPositiveButton(R.string.xd_general_confirm, new TemplateInsertClickListener(fragment));
                        // A null listener makes Cancel just close the dialog and keep the current
                        // content.
                        builder.setNegativeButton(R.string.xd_general_cancel, null);
                        builder.show();
                    } else {
                        fragment.addTemplateTextIntoContent(true);
                    }
                }
            }

            // Check PostCreate Step
            fragment.checkPostCreateSteps();
            // Save Draft
            fragment.saveDraft();
        }
    }
}
