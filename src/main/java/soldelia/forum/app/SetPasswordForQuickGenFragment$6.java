package soldelia.forum.app;

/**
 * The password check's callback of the quick generated member's form: the set password step's.
 */
public class SetPasswordForQuickGenFragment$6 extends SetPasswordStep3Fragment$7 {
    public SetPasswordForQuickGenFragment$6(SetPasswordForQuickGenFragment fragment) {
        super(fragment);
    }
}
