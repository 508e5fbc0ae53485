/*
 * Hosts a number-pad layout whose keys build an arithmetic expression in a string buffer and
 * evaluate it with float arithmetic, reporting the text to a listener after every key. Each key
 * press goes through captureKey, which appends a digit or operator, edits the buffer for point and
 * delete, or on equal replaces the buffer with the value from evalString. evalString splits the
 * text into numbers and operators and reduces them by precedence through calculate.
 * toggleCalculator slides the pad and tells the listener when the animation starts and ends. The
 * listener is called without null checks, so it must be set first.
 */
package com.belsarix.drawables;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belsarix.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CalculatorView extends LinearLayout {

	Context context = null;
	/**
	 * True while the pad is shown. It flips only when a slide animation ends, so during
	 * onAnimationStart it still holds the state from before the slide.
	 */
	boolean isOpen = true;
	/**
	 * The expression as typed, such as "12+3.5*2"; on equal it is replaced by the result text.
	 */
	StringBuffer buffer = new StringBuffer();
	StringBuffer response = new StringBuffer();
	/**
	 * Key codes start above 9 so they never clash with the digit keys 0 to 9 passed to captureKey.
	 */
	static final int PLUS = 10;
	static final int MINUS = 11;
	static final int MULTIPLY = 12;
	static final int DIVIDE = 13;
	static final int DOT = 14;
	static final int DELETE = 15;
	static final int EQUAL = 16;

	private CalculatorViewListener listener = null;

	public CalculatorView(Context context) {
		this(context, null);
	}

	public CalculatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calculator_view_layout, this, true);
		setupKeyHandlers();
	}

	public void setOnResultListener(CalculatorViewListener listener) {
		this.listener = listener;
	}

	public void clearValue() {
		// Empties the expression without calling the listener, so the listener only learns of the
		// change at the next key press.
		buffer = buffer.delete(0, buffer.length());
	}

	void setupKeyHandlers() {

		findViewById(R.id.button_1).setOnClickListener(view -> {
			captureKey(1);
		});

		findViewById(R.id.button_2).setOnClickListener(view -> {
			captureKey(2);
		});

		findViewById(R.id.button_3).setOnClickListener(view -> {
			captureKey(3);
		});

		findViewById(R.id.button_4).setOnClickListener(view -> {
			captureKey(4);
		});

		findViewById(R.id.button_5).setOnClickListener(view -> {
			captureKey(5);
		});

		findViewById(R.id.button_6).setOnClickListener(view -> {
			captureKey(6);
		});

		findViewById(R.id.button_7).setOnClickListener(view -> {
			captureKey(7);
		});

		findViewById(R.id.button_8).setOnClickListener(view -> {
			captureKey(8);
		});

		findViewById(R.id.button_9).setOnClickListener(view -> {
			captureKey(9);
		});

		findViewById(R.id.button_0).setOnClickListener(view -> {
			captureKey(0);
		});

		findViewById(R.id.button_1).setOnClickListener(view -> {
			captureKey(1);
		});

		findViewById(R.id.button_dot).setOnClickListener(view -> {
			captureKey(DOT);
		});

		findViewById(R.id.button_delete).setOnClickListener(view -> {
			captureKey(DELETE);
		});

		findViewById(R.id.button_plus).setOnClickListener(view -> {
			captureKey(PLUS);
		});

		findViewById(R.id.button_minus).setOnClickListener(view -> {
			captureKey(MINUS);
		});

		findViewById(R.id.button_multiply).setOnClickListener(view -> {
			captureKey(MULTIPLY);
		});

		findViewById(R.id.button_divide).setOnClickListener(view -> {
			captureKey(DIVIDE);
		});

		findViewById(R.id.button_equal).setOnClickListener(view -> {
			captureKey(EQUAL);
		});

	}

	public void openCalculator() {
		// Toggles only from the closed state; calling this while the pad is open does nothing.
		if (!isOpen) {
			toggleCalculator();
		}
	}
	public void toggleCalculator() {
		LinearLayout numberPad = findViewById(R.id.numPad);

		// Slide the number pad down by its height when open, back up when closed.
		float newY = isOpen ? numberPad.getHeight() * 1f : 0f;

		numberPad.animate()
				.translationY(newY)
				.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
						// Receives the state from before the slide, so true means the pad is about
						// to close.
						listener.onAnimationStart(isOpen);
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						isOpen = !isOpen;
						listener.onAnimationEnd();
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
	}

	public void evaluate() {
		// With an empty buffer nothing is evaluated and the listener is not called.
		if (buffer.length() > 0) {
			captureKey(EQUAL);
		}
	}

	void captureKey(int key) {
		boolean hasOperation = false;
		if (key >= 0 && key <= 9) {
			// A digit key is appended as its decimal text, so captureKey(7) adds "7".
			buffer.append(key);
		} else if (key > 9) {
			switch (key) {
				case PLUS:
					buffer.append("+");
					break;

				case MINUS:
					buffer.append("-");
					break;

				case MULTIPLY:
					buffer.append("*");
					break;

				case DIVIDE:
					buffer.append("/");
					break;

				case DOT:
					// A number takes one point, so a second one is ignored. A point with no digit
					// before it is written as "0.".
					if (!buffer.toString().matches(".*\\.[0-9]*")) {
						buffer.append(buffer.toString().matches("(.*[-+*/])?") ? "0." : ".");
					}
					break;

				case DELETE:
					if (buffer.length() > 0) {
						buffer.deleteCharAt(buffer.length() - 1);
					}

					break;

				// The expression is replaced by its float text, written without an exponent, so
				// "1+2*3" becomes "7.0", 10000000 stays "10000000", and later keys append to it.
				case EQUAL:
					float result = evalString();
					buffer = new StringBuffer();
					buffer.append(Float.isInfinite(result) || Float.isNaN(result) ? String.valueOf(result)
							: new BigDecimal(String.valueOf(result)).toPlainString());
					break;

			}
		}
		// The flag is true whenever the buffer holds any operator sign. A negative result such as
		// "-3.0" also contains '-' and so counts.
		hasOperation = hasOperation || buffer.indexOf("+") > -1 || buffer.indexOf("-") > -1 || buffer.indexOf("*") > -1 || buffer.indexOf("/") > -1;
		listener.onResult(buffer.toString(), hasOperation);
	}

	float evalString() {
		ArrayList<Float> numbers = new ArrayList<Float>();
		ArrayList<Character> operators = new ArrayList<Character>();
		char c;
		// Operator precedence: higher value is evaluated first
		Map<Character, Integer> operatorsMap = new HashMap<Character, Integer>();
		operatorsMap.put('+', 0);
		operatorsMap.put('-', 0);
		operatorsMap.put('*', 1);
		operatorsMap.put('/', 1);
		StringBuffer number = new StringBuffer();
		// A leading minus, as after a negative result, is read as 0 minus what follows.
		if (buffer.length() > 0 && buffer.charAt(0) == '-') {
			// The 0 is inserted into the stored buffer itself. Equal replaces the buffer with the
			// result right afterwards, so the added 0 is never reported.
			buffer.insert(0, '0');
		}
		for (int j=0; j < buffer.length(); j++) {
			c = buffer.charAt(j);
			// Every operator closes the digits before it. With no digits before it, as in two
			// operators in a row, the operand is 0, like the one after a trailing operator.
			if ((c >= '0' && c <= '9') || (c == '.')) {
				number.append(c);
			} else {
				numbers.add(number.length() > 0 ? Float.parseFloat(number.toString()) : 0f);
				number = new StringBuffer();
				operators.add(c);
			}
		}
		if (number.length() > 0) {
			numbers.add(Float.parseFloat(number.toString()));
		} else {
			numbers.add(0f);
		}



		//Process the list
		int currOperatorPos = 0;
		float result = 0;



		// The loop runs once per operator. The count is taken up front because the operator list
		// shrinks as each operator is used.
		int operatorCount = operators.size();
		for (int j=0; j < operatorCount; j++) {
			currOperatorPos = 0;
			for (int i=0; i < operators.size(); i++) {
				// Because the test is strictly greater-than, the leftmost of equally ranked
				// operators wins. So * and / are applied before + and -, and "8-2-1" gives (8-2)-1
				// = 5.
				if(operatorsMap.get(operators.get(i)) > operatorsMap.get(operators.get(currOperatorPos)) ) {
					currOperatorPos = i;
				}
			}

			result = calculate(
					numbers.get(currOperatorPos),
					numbers.get(currOperatorPos + 1),
					operators.get(currOperatorPos)
			);
			// Each operator and its two operands are replaced by the result. For "1+2*3", numbers
			// [1,2,3] and operators [+,*] become [1,6] and [+] after the first pass. When only two
			// numbers remain, the guard skips the second removal and leaves [result, second
			// operand]. Index 0 still holds the result, which is what is returned.
			operators.remove(currOperatorPos);
			numbers.remove(currOperatorPos);
			if (numbers.size() > 1) {
				numbers.remove(currOperatorPos);
			}
			numbers.add(currOperatorPos, result);
		}

		// With no operators, the single parsed number is returned; an empty buffer yields 0.
		return numbers.get(0);
	}

	float calculate(float firstOperand, float secondOperand, Character operator) {
		float response = 0;
		switch (operator) {
			case '+':
				response = firstOperand + secondOperand;
				break;

			case '-':
				response = firstOperand - secondOperand;
				break;

			case '*':
				response = firstOperand * secondOperand;
				break;

			case '/':
				// Float division by zero gives infinity or NaN instead of throwing, and captureKey
				// writes that out as text.
				response = firstOperand / secondOperand;
				break;
		}

		return response;
	}


	public interface CalculatorViewListener {
		void onResult(String result, boolean hasOperator);

		void onAnimationEnd();

		void onAnimationStart(Boolean isOpen);
	}
}
