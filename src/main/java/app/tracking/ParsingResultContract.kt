package app.tracking

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import java.io.Serializable

/**
 * Parsing contract.
 * Passes the input to the activity and reads the output back as a serializable extra under [key].
 */
open class ParsingResultContract<Input: Serializable, Output: Serializable, A: AppCompatActivity>(
    private val activityClass: Class<A>,
    val unexpectedIntent: (contract: String) -> Output
): ActivityResultContract<Input, Output>() {
    companion object {
        @JvmStatic
        val key = "ResultContractInputOutputParsingKey"
    }
    override fun createIntent(context: Context, input: Input): Intent {
        return Intent(context, activityClass).apply {
            // The same key carries the input and the output, so the launched activity must put its
            // result under key.
            this.putExtra(key, input)
        }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    override fun parseResult(resultCode: Int, intent: Intent?): Output {
        // resultCode is ignored. A null intent or missing extra goes to unexpectedIntent. The cast
        // is unchecked, so a wrong type fails only where Output is used.
        return intent?.getSerializableExtra(key)?.let { it as Output } ?: this.unexpectedIntent("$this: received unexpected intent: $intent")
    }
}
