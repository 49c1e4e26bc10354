package daog.cc.cebutres.Adapter;

/**
 * AddBetFragment only declares a field of this type and never builds one.
 */
public class SimpleStringLessSpacingAdapter {
}
