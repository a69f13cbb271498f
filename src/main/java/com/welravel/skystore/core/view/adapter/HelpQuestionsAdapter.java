/*
 * Backs an expandable FAQ list in which each group is a question and its one child, when present,
 * is the answer rendered from HTML. A question with a null answer has no child and is drawn as a
 * plain category header without an arrow. Expanding a group collapses the one expanded before it,
 * which keeps a single answer open, and reports the question text to the listener.
 */
package com.welravel.skystore.core.view.adapter;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.QuestionClickListener;
import com.welravel.skystore.core.model.vo.client.HelpQuestionAnswerVO;

import java.util.List;

public class HelpQuestionsAdapter extends BaseExpandableListAdapter {

    private final ExpandableListView expandableListView;
    private final LayoutInflater inflater;
    private final List<HelpQuestionAnswerVO> questionAnswers;
    private final QuestionClickListener questionClickListener;
    /**
     * Starts at 0, so the first expansion of group 0 collapses nothing.
     */
    private int lastExpandedGroupPosition;

    public HelpQuestionsAdapter(ExpandableListView expandableListView, final List<HelpQuestionAnswerVO> questionAnswers, final QuestionClickListener questionClickListener) {
        this.expandableListView = expandableListView;
        this.inflater = LayoutInflater.from(expandableListView.getContext());
        this.questionAnswers = questionAnswers;
        this.questionClickListener = questionClickListener;
    }

    @Override
    public int getGroupCount() {
        return questionAnswers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String answer = questionAnswers.get(groupPosition).getAnswer();
        int size;
        // A missing answer means zero children, which getGroupView also uses to choose the header
        // layout.
        if (answer == null) {
            size = 0;
        } else {
            size = 1;
        }
        return size;
    }

    @Override
    public String getGroup(int groupPosition) {
        return questionAnswers.get(groupPosition).getQuestion();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return questionAnswers.get(groupPosition).getAnswer();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds is false, so the list cannot track items by id.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View headerView = null;
        TextView textView;
        // convertView is ignored; each call inflates whichever of the two layouts the group needs.
        if (getChildrenCount(groupPosition) == 0) {
            headerView = inflater.inflate(R.layout.item_faq_category_header, parent, false);
            textView = headerView.findViewById(R.id.txt_header);
        } else {
            headerView = inflater.inflate(R.layout.item_expandable_group, parent, false);
            textView = headerView.findViewById(R.id.txt_title);
            ImageView groupIndicator = headerView.findViewById(R.id.group_indicator);
            // The arrow points up while the group is expanded and down while it is collapsed.
            groupIndicator.setImageDrawable(isExpanded ?
                    ContextCompat.getDrawable(headerView.getContext(), R.drawable.ic_linear_arrow_up_small) :
                    ContextCompat.getDrawable(headerView.getContext(), R.drawable.ic_linear_arrow_down_small));
        }
        textView.setText(getGroup(groupPosition));
        return headerView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_expandable_child, parent, false);
        }
        // childPosition is not used because each group has at most one child.
        final String answer = getChild(groupPosition, 0);
        // The child layout's root must itself be a TextView for this cast.
        TextView textView = (TextView) convertView;
        // The HTML keeps its links and is trimmed. Linkify also makes bare URLs, emails and phone
        // numbers clickable.
        Spanned html = Html.fromHtml(answer);
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        // Linkify.addLinks with a nonzero mask removes existing URLSpans, so the loop below puts
        // the HTML's own links back at their original offsets.
        Linkify.addLinks(text, Linkify.ALL);
        for (URLSpan span : html.getSpans(0, html.length(), URLSpan.class)) {
            text.setSpan(span, html.getSpanStart(span), html.getSpanEnd(span), html.getSpanFlags(span));
        }
        // Characters at or below space, such as the newlines Html.fromHtml adds after block tags,
        // are trimmed from both ends; subSequence keeps the spans inside the kept range.
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) <= ' ') end--;
        int start = 0;
        while (start < end && text.charAt(start) <= ' ') start++;
        textView.setText(text.subSequence(start, end));
        // LinkMovementMethod makes the link spans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        int arrowWidth = ContextCompat.getDrawable(convertView.getContext(), R.drawable.ic_linear_arrow_down_small).getIntrinsicWidth();
        int iconMarginLeftAndRight = expandableListView.getContext().getResources().getDimensionPixelSize(R.dimen.settings_margin_left_right);
        int padding = expandableListView.getContext().getResources().getDimensionPixelSize(R.dimen.settings_padding_left_right);
        // The right padding adds the arrow drawable's width to the same margin and padding used on
        // the left.
        textView.setPadding(iconMarginLeftAndRight + padding, 0, arrowWidth + padding + iconMarginLeftAndRight, padding);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Re-expanding the same group skips the collapse.
        if (groupPosition != lastExpandedGroupPosition) {
            expandableListView.collapseGroup(lastExpandedGroupPosition);
        }
        super.onGroupExpanded(groupPosition);
        // Fires after the base class has been told, passing the question text rather than the
        // position.
        questionClickListener.onQuestionClicked(questionAnswers.get(groupPosition).getQuestion());
        lastExpandedGroupPosition = groupPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

}
