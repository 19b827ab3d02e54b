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
open class ParsingResultContract<Input: Serializable, OutPut: Serializable, A: AppCompatActivity>(
    private val ActivityClass: Class<A>,
    val unexpectedIntent: (contract: String) -> OutPut
): ActivityResultContract<Input, OutPut>() {
    companion object {
        @JvmStatic
        val key = "ResultContractInputOutputParsingKey"
    }
    override fun createIntent(context: Context, input: Input): Intent {
        return Intent(context, ActivityClass).apply {
            // The same key carries the input and the output, so the launched activity must put its
            // result under key.
            this.putExtra(key, input)
        }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    override fun parseResult(resultCode: Int, intent: Intent?): OutPut {
        // resultCode is ignored. A null intent or missing extra goes to unexpectedIntent. The cast
        // is unchecked, so a wrong type fails only where OutPut is used.
        return intent?.getSerializableExtra(key)?.let { it as OutPut } ?: this.unexpectedIntent("$this: received unexpected intent: $intent")
    }
}
