/*
 * Declares the step kinds a name rule preset can hold, each paired with the string resource that
 * labels it. Because values() returns the constants in declaration order, inserting one mid-list
 * shifts the ordinal of every later constant, and renaming one changes the string that name()
 * returns and valueOf expects.
 */
package app.namerules

import androidx.annotation.StringRes
import com.albevo.wave_iptv.R

/**
 * Kinds of name rule steps, in the order the step-type picker lists them; labelRes names each
 * one in that picker. NameRules.applyPreset gives each kind its effect.
 */
enum class RuleType(@StringRes val labelRes: Int) {
    ADD_PREFIX(R.string.name_rules_type_add_prefix),
    ADD_SUFFIX(R.string.name_rules_type_add_suffix),
    REMOVE_PREFIX(R.string.name_rules_type_remove_prefix),
    REMOVE_SUFFIX(R.string.name_rules_type_remove_suffix),
    REMOVE_PREFIX_LIST(R.string.name_rules_type_remove_prefix_list),
    REMOVE_SUFFIX_LIST(R.string.name_rules_type_remove_suffix_list),
    REPLACE_TEXT(R.string.name_rules_type_replace_text),
    REPLACE_ALL(R.string.name_rules_type_replace_all),
    TO_UPPER_CASE(R.string.name_rules_type_to_upper_case),
    TO_LOWER_CASE(R.string.name_rules_type_to_lower_case),
    UPPER_FIRST_CHARS(R.string.name_rules_type_upper_first_chars),
    MOVE_COUNTRY_CODE_FRONT(R.string.name_rules_type_move_country_code_front),
    COUNTRY_PREFIX_TO_FLAG(R.string.name_rules_type_country_prefix_to_flag),
    /**
     * Whatever this step does is decided in NameRules.applyPreset, not here.
     */
    APPLY_RULES_IF_CONTAINS(R.string.name_rules_type_apply_rules_if_contains),
    SMART_CLEANUP(R.string.name_rules_type_smart_cleanup),
    SMART_BRACKETS(R.string.name_rules_type_smart_brackets),
    SMART_INSTALLERS(R.string.name_rules_type_smart_installers),
    SMART_DEINSTALLERS(R.string.name_rules_type_smart_deinstallers),
    SMART_APK_IGNORE(R.string.name_rules_type_smart_apk_ignore),
    SMART_APK_REQUIRED(R.string.name_rules_type_smart_apk_required),
}
