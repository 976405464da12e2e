/*
 * Shows password rules as list rows and checks a candidate password against them. Each ItemVo
 * carries a type string, a required count and a satisfied flag. validatePassword recomputes every
 * flag from the password and calls notifyDataSetChanged, and getView then paints each row in the
 * satisfied or unsatisfied colour and icon from that flag. The rules list is the shared state:
 * setRules swaps it in, validatePassword changes its items, and the BaseAdapter methods read it by
 * position. A row's text is a string resource chosen by type and by whether the count is above
 * one.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.vo.ItemVo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordRuleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setRules is called.
     */
    private List<ItemVo> rules = new ArrayList<>();

    public PasswordRuleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, so validatePassword later changes the flags on the caller's
     * items; this does not refresh the rows, which waits for the next notifyDataSetChanged.
     */
    public void setRules(List<ItemVo> rules) {
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a rule once setRules replaces
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemVo rule = rules.get(position);
        RuleViewHolder holder;

        // A recycled row already carries its RuleViewHolder in its tag, so the two findViewById
        // lookups happen only once per inflated row.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.row_password_rule_item, null);
            holder = new RuleViewHolder();
            holder.indicator = (ImageView) convertView.findViewById(R.id.password_rule_indicator);
            holder.text = (TextView) convertView.findViewById(R.id.password_rule_text);

            convertView.setTag(holder);
        } else {
            holder = (RuleViewHolder) convertView.getTag();
        }

        // Both branches set the colour and the icon, because a recycled row still shows whatever
        // the previous rule left there.
        if (rule.isSatisfied()) {
            holder.text.setTextColor(SdkDelegate.getColor(R.color.password_rule_right));
            holder.indicator.setImageResource(R.drawable.pssword_rule_right);
        } else {
            holder.text.setTextColor(SdkDelegate.getColor(R.color.transaction_neutral_border));
            holder.indicator.setImageResource(R.drawable.password_rule_error);
        }

        // A type outside the five known ones keeps this empty string, which also clears the text a
        // recycled row had.
        String text = "";
        if (rule.getType().equals("character")) {
            // Counts above one take the plural resource and the rest the singular one: a character
            // rule with count 8 gives At_least_x_characters formatted with 8, while count 1 gives
            // At_least_x_character.
            if (rule.getRequiredCount() > 1) {
                text = SdkDelegate.getFormattedString(R.string.At_least_x_characters,
                        new Object[]{rule.getRequiredCount()});
            } else {
                text = SdkDelegate.getFormattedString(R.string.At_least_x_character, new Object[]{rule.getRequiredCount()});
            }
        } else if (rule.getType().equals("lowercase")) {
            if (rule.getRequiredCount() > 1) {
                text = SdkDelegate.getFormattedString(R.string.At_least_x_lower_cases, new Object[]{rule
                        .getRequiredCount()});
            } else {
                text = SdkDelegate
                        .getFormattedString(R.string.At_least_x_lower_case, new Object[]{rule.getRequiredCount()});
            }
        } else if (rule.getType().equals("uppercase")) {
            if (rule.getRequiredCount() > 1) {
                text = SdkDelegate.getFormattedString(R.string.At_least_x_upper_cases, new Object[]{rule
                        .getRequiredCount()});
            } else {
                text = SdkDelegate
                        .getFormattedString(R.string.At_least_x_upper_case, new Object[]{rule.getRequiredCount()});
            }
        } else if (rule.getType().equals("digit")) {
            if (rule.getRequiredCount() > 1) {
                text = SdkDelegate.getFormattedString(R.string.At_least_x_numeric_characters, new Object[]{rule
                        .getRequiredCount()});
            } else {
                text = SdkDelegate.getFormattedString(R.string.At_least_x_numeric_character, new Object[]{rule
                        .getRequiredCount()});
            }
        } else if (rule.getType().equals("special")) {
            if (rule.getRequiredCount() > 1) {
                text = SdkDelegate.getFormattedString(R.string.At_least_x_special_characters, new Object[]{rule
                        .getRequiredCount()});
            } else {
                text = SdkDelegate.getFormattedString(R.string.At_least_x_special_character, new Object[]{rule
                        .getRequiredCount()});
            }
        }

        holder.text.setText(text);
        return convertView;
    }

    /**
     * Returns true only when every rule is satisfied after this pass; with no rules it returns
     * false at once and leaves the rows unrefreshed. target counts the satisfied rules, so with
     * three rules of which two pass, target ends at 2 and the result is false.
     */
    public boolean validatePassword(String password) {
        int target = 0;
        if (rules.size() > 0) {
            for (ItemVo rule : rules) {
                // Each rule goes through all five type checks but matches at most one; a rule of
                // another type keeps the flag it had and is still counted below if that flag is
                // set.
                if (rule.getType().equals("character")) {
                    if (TextUtils.isEmpty(password)) {
                        rule.setSatisfied(false);
                    } else {
                        // For example, "abc12" against a character count of 8 has length 5, so the
                        // rule is unsatisfied.
                        rule.setSatisfied(password.length() >= rule.getRequiredCount());
                    }
                }

                if (rule.getType().equals("lowercase")) {
                    // find() succeeds when the password holds at least count lowercase letters in total.
                    // With count 2, both "ab1" and "a1b" pass.
                    Pattern pattern = Pattern.compile("(?:[a-z][^a-z]*){" + rule.getRequiredCount() + ",}");
                    Matcher match = pattern.matcher(password);
                    rule.setSatisfied(match.find());
                }

                if (rule.getType().equals("uppercase")) {
                    // Same counting as the lowercase pattern, over A to Z; a count of 0 turns the
                    // quantifier into {0,}, which matches the empty string, so such a rule passes
                    // for any password.
                    Pattern pattern = Pattern.compile("(?:[A-Z][^A-Z]*){" + rule.getRequiredCount() + ",}");
                    Matcher match = pattern.matcher(password);
                    rule.setSatisfied(match.find());
                }

                if (rule.getType().equals("digit")) {
                    // Same scheme over the digits 0 to 9, so a count of 2 passes both "a1b2" and
                    // "12".
                    Pattern pattern = Pattern.compile("(?:[0-9][^0-9]*){" + rule.getRequiredCount() + ",}");
                    Matcher match = pattern.matcher(password);
                    rule.setSatisfied(match.find());
                }

                if (rule.getType().equals("special")) {
                    String specialCharacters = rule.getSpecialCharacters();

                    // Backslashes, brackets, hyphens, carets and ampersands are escaped so the allowed
                    // set stays inside one character class as literals. For example, "[]!" becomes
                    // "\[\]!". Other characters are inserted as given.
                    if (!TextUtils.isEmpty(specialCharacters)) {
                        specialCharacters = specialCharacters.replace("\\", "\\\\");
                        if (specialCharacters.contains("[")) {
                            specialCharacters = specialCharacters.replace("[", "\\[");
                        }
                        if (specialCharacters.contains("]")) {
                            specialCharacters = specialCharacters.replace("]", "\\]");
                        }
                        specialCharacters = specialCharacters.replace("-", "\\-").replace("^", "\\^")
                                .replace("&", "\\&");
                    }
                    // The escaped set is used both as the class being counted and, negated, as the
                    // filler between hits; with the set "!@" and a count of 2 the pattern is
                    // (?:[!@][^!@]*){2,}, which "a!b@" satisfies.
                    Pattern pattern = Pattern.compile("(?:[" + specialCharacters + "][^" + specialCharacters
                            + "]*){" + rule.getRequiredCount() + ",}");
                    Matcher match = pattern.matcher(password);
                    rule.setSatisfied(match.find());
                }

                if (rule.isSatisfied()) {
                    target++;
                }
            }

            // Refreshes the rows so getView redraws each one from its new satisfied flag.
            notifyDataSetChanged();
            return target == rules.size();
        }

        return false;
    }

    /**
     * Caches a row's icon and text views; it is stored in the row's tag.
     */
    class RuleViewHolder {
        ImageView indicator;
        TextView text;
    }
}
