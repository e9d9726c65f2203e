// Stand-in for the ActivityStarter library's annotations and runtime entry point (activitystarter.*).
package activitystarter

import android.os.Bundle

annotation class Arg(val optional: Boolean = false)

annotation class MakeActivityStarter(val includeStartForResult: Boolean = false)

object ActivityStarter {
    fun fill(target: Any, savedInstanceState: Bundle?) {
        Class.forName(target.javaClass.name + "Starter").methods.first { it.name == "fill" }
            .invoke(null, target, savedInstanceState)
    }
}
