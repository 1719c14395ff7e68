/*
 * Shows a non-cancelable alert dialog that asks for a number, checks it and passes a formatted
 * string to a listener. newInstance stores the prompt message in the arguments bundle;
 * onCreateDialog inflates the layout, enables the confirm button only while text is present, and
 * on confirm parses, range-checks and formats the value. The caller must set dialogResult before
 * the user confirms, since it is dereferenced with !!.
 */
package com.jalvovik.mdm.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.jalvovik.mdm.R
import java.text.DecimalFormat

/** Simple dialog fragment for querying a numeric value. */
class ValuePromptDialogFragment : DialogFragment() {
  companion object {
    const val FRAGMENT_TAG = "valuePromptDialog"
    private const val ARG_PROMPT_MESSAGE = "argPromptMessage"

    fun newInstance(message: String?): ValuePromptDialogFragment {
      val fragment = ValuePromptDialogFragment()

      val args = Bundle()
      args.putString(ARG_PROMPT_MESSAGE, message)
      fragment.arguments = args

      // With this and the settings on the built dialog, only the cancel button or a valid confirm
      // closes it.
      fragment.isCancelable = false

      return fragment
    }
  }

  /** Dialog result listener */
  interface DialogResult {
    /**
     * Allows dialog caller to process the resulting value from the prompt
     * @param result formatted value entered
     */
    fun processResult(result: String)
  }

  var dialogResult: DialogResult? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = AlertDialog.Builder(activity)
    val v: View =
      LayoutInflater.from(activity)
        .inflate(
          R.layout.fragment_value_prompt, null
        )!!

    val valueEditText = v.findViewById<EditText>(R.id.valueEditText)
    valueEditText.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
      }

      override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
      ) {
      }

      override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
      ) {
        val confirmButton = v.findViewById<View>(R.id.confirmButton)
        // Each text change toggles confirm, so clearing the field disables it.
        confirmButton.isEnabled = s.isNotEmpty()
      }
    })

    val cancelButton = v.findViewById<View>(R.id.cancelButton)
    cancelButton.setOnClickListener {
      dismiss()
    }

    val confirmButton = v.findViewById<View>(R.id.confirmButton)
    confirmButton.setOnClickListener {
      if (valueEditText.text.toString().isNotEmpty()) {
        val floatValue = valueEditText.text.toString().toFloatOrNull()
        // The range is inclusive ±9999.99: "10000" fails and "abc" parses to null, and both show
        // the error while the dialog stays open.
        if (floatValue == null || floatValue < -9999.99f || floatValue > 9999.99f) {
          valueEditText.error = getString(R.string.invalid_value)
        } else {
          dismiss()
          // "#.##" keeps at most two decimals and drops trailing zeros, so 3.14159f gives "3.14"
          // and 2.50f gives "2.5".
          val dcf = DecimalFormat("#.##")
          dialogResult!!.processResult(dcf.format(floatValue))
        }
      }
    }
    builder.setView(v)
    val dialog = builder.create()
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(false)
    return dialog
  }
}
