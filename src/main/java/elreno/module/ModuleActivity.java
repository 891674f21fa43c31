package elreno.module;

/**
 * A screen of a feature module.
 */
public abstract class ModuleActivity extends ElrenoActivity {
}
