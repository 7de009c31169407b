/*
 * Solves a short arithmetic expression typed before an equals sign or an equivalent Chinese phrase
 * and offers "expression=result" as a type-7 candidate. collectCandidates takes the last line of
 * the text before the cursor, or the current dialogue text when that is empty at input start. It
 * then cuts out the expression, turns Chinese operator words into symbols and splits the result
 * into number and single-character sign tokens. The tokens are converted to postfix with a
 * priority stack and evaluated with BigDecimal. A failure at any step yields null or an empty
 * string, and then no candidate is added. The two static maps are filled once in the static block
 * and read by the later steps.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.hiime.util.TextUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComputerCandidate implements ICandidate {
    private static final String TAG = "ComputerCandidate";

    // 匹配=的正则，当输入的上文中包含等于时候，进行提取等号前的内容进行计算
    private static final Pattern EQUALS_SUFFIX_PATTERN =
        Pattern.compile("(?:(?:等于|[总一]?共是?|的值是?)(?:多少)?|=)[\\?？]?$");

    // 提取所有数字
    private static final Pattern NUMBER_TOKEN_PATTERN = Pattern.compile("(?:(?<=[\\+\\-\\*/(])-|^-)?\\d+(?:\\.\\d+)?");

    // 最终结果最多取6位整数和3位小数
    private static final Pattern RESULT_DIGITS_PATTERN = Pattern.compile("(-?\\d{1,6}(?:\\.\\d{1,3})?)");

    // 判断是否包含运算符
    private static final Pattern OPERATOR_PATTERN = Pattern.compile("\\+|\\-|\\*|/|²|³");

    /**
     * key: operator, value: correspondence regex
     */
    private static Map<String, String> OPERATOR_REGEX_MAP = new HashMap<>();

    /**
     * key: operator, value: priority
     */
    private static Map<String, Integer> OPERATOR_PRIORITY = new HashMap<>();

    // 需要注意，这里是匹配提取要计算的表达式
    private static Pattern EXPRESSION_PATTERN = Pattern.compile(String.format(
        "(?:(?:[-().\\d²³]|%s|%s)++(?:%s|%s|%s|%s|[\\+\\-\\*/])?)++", "的平方", "的(?:立|三次)方", "加上?",
        "减去?", "乘[以上]?", "除[以去]?"));

    static {
        // Maps each operator symbol to the Chinese words that normalizeOperators replaces with it.
        // No symbol matches any of these patterns, so the HashMap's iteration order does not
        // change the result.
        OPERATOR_REGEX_MAP.put("+", "加上?");
        OPERATOR_REGEX_MAP.put("-", "减去?");
        OPERATOR_REGEX_MAP.put("*", "乘[以上]?");
        OPERATOR_REGEX_MAP.put("/", "除[以去]?");
        OPERATOR_REGEX_MAP.put("²", "的平方");
        OPERATOR_REGEX_MAP.put("³", "的(?:立|三次)方");

        // # is the bottom-of-stack sentinel and ( ranks 1, below every operator, so the popping
        // loop in toPostfix stops at either. ² and ³ rank highest and are applied before any
        // binary operator.
        OPERATOR_PRIORITY.put("#", 0);
        OPERATOR_PRIORITY.put("(", 1);
        OPERATOR_PRIORITY.put("+", 2);
        OPERATOR_PRIORITY.put("-", 2);
        OPERATOR_PRIORITY.put("*", 3);
        OPERATOR_PRIORITY.put("/", 3);
        OPERATOR_PRIORITY.put("²", 4);
        OPERATOR_PRIORITY.put("³", 4);
    }

    @Override
    public boolean collectCandidates(ImeInfo imeAllInfo, List<CandidateWord> candidateList,
        DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            // 智能推荐设置里提供的私有配置
            return false;
        }

        // When nothing precedes the cursor at input start, the text of the current dialogue from
        // SmartCandidateCache is evaluated instead.
        String originText = imeAllInfo.getTextBeforeCursor();
        if (TextUtils.isEmpty(originText)) {
            if (!imeAllInfo.isInputStart()) {
                return false;
            }
            DialogText.Dialogue currentDialogue = SmartCandidateCache.getCurrentDialogue();
            if ((null == currentDialogue) || TextUtils.isEmpty(currentDialogue.getTxt())) {
                return false;
            }
            originText = currentDialogue.getTxt();
        }

        // Only the last line is considered, and of that line only the tail with limit 50.
        originText = TextUtil.getLastLine(originText);
        if (TextUtils.isEmpty(originText)) {
            Logger.debug(TAG, "getCandidates origin text last line is empty.");
            return false;
        }

        String calcExpression = extractExpression(TextUtil.getLastChars(originText, 50)); // 暂只获取最后50个字符进行计算
        if (TextUtils.isEmpty(calcExpression)) {
            Logger.debug(TAG, "getCandidates expression is empty.");
            return false;
        }

        // For example, "12加上3" becomes "12+3". containsOperator then rejects text with no operator
        // symbol, such as a bare "12".
        String formatExpression = normalizeOperators(calcExpression);
        if (!containsOperator(formatExpression)) {
            Logger.info(TAG, "getCandidates expression after format is invalid.");
            return false;
        }

        List<MathElem> elementList = tokenize(formatExpression);
        String calcResult = evaluateInfix(elementList);

        // 结果异常则返回
        if (TextUtils.isEmpty(calcResult)) {
            Logger.info(TAG, "getCandidates calc result is empty.");
            return false;
        }

        String validResult = formatResult(calcResult);
        if (TextUtils.isEmpty(validResult)) {
            Logger.info(TAG, "getCandidates valid result is empty.");
            return false;
        }

        // Worked example: "12加3等于" gives the expression "12加3", normalized to "12+3", with result
        // "15", so the source is "12+3=" and the text "12+3=15". The shown expression uses the
        // symbols, not the typed words.
        String candidateResult = formatExpression + '='; // 补上后续的等号

        CandidateWord candidateWord = new CandidateWord();
        candidateWord.setType(7);
        candidateWord.setSource(candidateResult);
        candidateWord.setText(candidateResult + validResult);
        candidateList.add(candidateWord);
        SeedUtil.reportSeed(209);
        return true;
    }

    @Override
    public void loadDefaultWords(DefaultCandidateWord candidateWord) {
    }

    @Override
    public boolean commitWord(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean isWordHandled(CandidateWord candidateWord) {
        return false;
    }

    /**
     * A token: kind 1 is a number, kind 2 a single sign character. Priority is looked up only for
     * signs and stays -1 for characters missing from OPERATOR_PRIORITY, such as ) or a stray
     * letter.
     */
    private static class MathElem {
        private String text;

        // 1: number, 2: sign
        private int kind;

        // priority: bigger value means higher priority
        private int priority = -1;

        private MathElem(String text, int kind) {
            this.text = text;
            this.kind = kind;
            if (2 == kind) {
                Integer priority = OPERATOR_PRIORITY.get(text);
                if (null != priority) {
                    this.priority = priority;
                }
            }
        }
    }

    /**
     * Rejects results whose absolute value is a million or more. It then keeps the first run of up
     * to six integer digits and three decimals, cutting longer decimals before rounding half-up to
     * two places. For example, 6/2 gives "3.0000000000", cut to "3.000" and shown as "3.00", and
     * 10/3 gives "3.333" and then "3.33".
     */
    private String formatResult(String result) {
        String formatResult = null;
        double doubleResult = Double.parseDouble(result);
        if ((Double.compare(doubleResult, 1E06) >= 0)
            || (Double.compare(doubleResult, -1E06) <= 0)) {
            Logger.info(TAG, "result is greater than MAX_VALUE or less than MIN_VALUE.");
            return formatResult;
        }

        Matcher matcher = RESULT_DIGITS_PATTERN.matcher(result);
        if (matcher.find()) {
            formatResult = matcher.group(1);
            if (formatResult.contains(".")) {
                formatResult = String.valueOf(new BigDecimal(formatResult).setScale(2, BigDecimal.ROUND_HALF_UP)); // 保留2位小数
            }
        } else {
            Logger.error(TAG, "not a valid digit: " + result);
        }
        return formatResult;
    }

    /**
     * 提取=左边的表达式
     *
     * @param originExpression originExpression
     * @return String
     */
    private String extractExpression(String originExpression) {
        // Spaces are removed and full-width parentheses mapped to ASCII before matching, so both
        // ways of typing reach the same patterns.
        String formatExpression = originExpression.replaceAll(" ", "");
        formatExpression = formatExpression.replaceAll("（", "(");
        formatExpression = formatExpression.replaceAll("）", ")");
        // 只针对=结束的表达式计算
        Matcher matcher = EQUALS_SUFFIX_PATTERN.matcher(formatExpression);
        // EQUALS_SUFFIX_PATTERN is anchored at the end. It accepts a trailing = or a Chinese
        // phrase for equals, in total or the value is, optionally with 多少 and an ASCII or
        // full-width question mark; everything before its start is the expression.
        if (!matcher.find()) {
            Logger.info(TAG, "not satisfied the calculate pattern ends, return.");
            return null;
        }
        String expression = formatExpression.substring(0, matcher.start());
        // matches() requires the whole remaining text to be runs of digits, '.', '-', parentheses,
        // ², ³ or the square/cube phrases, each optionally followed by one operator word or
        // symbol. Any other character anywhere rejects the text.
        if (!EXPRESSION_PATTERN.matcher(expression).matches()) {
            Logger.info(TAG, "not satisfied the calculate pattern, return.");
            return null;
        }
        return expression;
    }

    /**
     * 替换表达式里的特殊字符，例如：“加上”->“+”
     *
     * @param formatString General formatString
     * @return String
     */
    private String normalizeOperators(String formatString) {
        for (Map.Entry<String, String> entry : OPERATOR_REGEX_MAP.entrySet()) {
            formatString = formatString.replaceAll(entry.getValue(), entry.getKey());
        }
        return formatString;
    }

    private boolean containsOperator(String formatString) {
        return OPERATOR_PATTERN.matcher(formatString).find();
    }

    private List<MathElem> tokenize(String expression) {
        List<MathElem> elementList = new ArrayList<>();
        // A minus belongs to a number only at the start or right after + - * / or (. So "5-2"
        // gives 5, -, 2, while "5*-2" gives 5, *, -2.
        Matcher matcher = NUMBER_TOKEN_PATTERN.matcher(expression); // 提取出计算的所有数字
        int start = 0;
        while (matcher.find()) {
            addCharElems(start, matcher.start(), expression, elementList);
            start = matcher.end();
            elementList.add(new MathElem(matcher.group(), 1));
        }
        addCharElems(start, expression.length(), expression, elementList); // 非数字部分按字符进行划分，便于在出现词组时，可以继续进行解析
        return elementList;
    }

    /**
     * Each character between numbers becomes its own sign token, so an unrecognised character is
     * later rejected by applyOperator's default branch.
     */
    private void addCharElems(int start, int end, String expression, List<MathElem> elementList) {
        for (int i = start; i < end; i++) {
            elementList.add(new MathElem(String.valueOf(expression.charAt(i)), 2));
        }
    }

    /**
     * Returns null when conversion fails or evaluation hits any error.
     */
    private String evaluateInfix(List<MathElem> elementList) {
        // 中缀转后缀
        List<MathElem> postfixElemList = toPostfix(elementList);
        if (EmptyUtil.isEmpty(postfixElemList)) {
            Logger.error(TAG, "suffix expression is empty, perhaps is not a valid math expression.");
            return null;
        }
        return evaluatePostfix(postfixElemList);
    }

    /**
     * 中缀转后缀 * 将中缀表达式转换为后缀表达式
     *
     * 中缀表达式 a+b 后缀表达式 a b +
     *
     * 步骤：（1）初始化运算符栈s1和储存结果的列表s2； （2）从左至右扫描中缀表达式； （3）遇到操作数时，将其加入s2；
     * （4）遇到运算符时，比较其与s1栈顶运算符的优先级： （4-1）如果s1为空，或栈顶运算符为左括号“(”，则直接将此运算符入栈； （4-2）否则，若优先级比栈顶运算符的高，也将运算符压入s1；
     * （4-3）否则，将s1栈顶的运算符弹出并加入到s2中，再次转到(4-1)与s1中新的栈顶运算符相比较； （5）遇到括号时： (5-1)
     * 如果是左括号“(”，则直接压入s1； (5-2) 如果是右括号“)”，则依次弹出s1栈顶的运算符，并加入s2，直到遇到左括号为止，此时将这一对括号丢弃；
     * （6）重复步骤（2）至（5），直到表达式的最右边；
     * （7）将s1中剩余的运算符依次弹出并加入s2； （8）s2即为中缀表达式对应的后缀表达式；
     *
     * @param elementList General elementList
     * @return List<MathElem>
     */
    private List<MathElem> toPostfix(List<MathElem> elementList) {
        // With the # sentinel at the bottom, a stack size of 1 means no real operator is waiting.
        // The sentinel is never popped except when a ) finds no matching (.
        List<MathElem> postfixElemList = new ArrayList<>();
        Stack<MathElem> stack = new Stack<>();
        MathElem matchElem = new MathElem("#", 2);
        stack.push(matchElem);
        for (MathElem elem : elementList) {
            if (1 == elem.kind) { // 数字
                postfixElemList.add(elem);
            } else if ((stack.size() == 1) || elem.text.equals("(")) { // 栈顶只剩matchElem或下一个元素为左括号，直接入栈
                stack.push(elem);
            } else if (elem.text.equals(")")) { // 右括号
                boolean isCalcFinished = false;
                while (!isCalcFinished) {
                    MathElem popElem = stack.pop();
                    if (popElem.text.equals("(")) {
                        isCalcFinished = true;
                    } else if (popElem.text.equals("#")) {
                        Logger.error(TAG, "lack '(' to match ')'");
                        return null; // 没匹配上括号，直接报错
                    } else {
                        postfixElemList.add(popElem);
                    }
                }
            } else { // 操作符
                // Pops while the top ranks equal or higher, so equal priorities apply left to
                // right: "8-3-2" becomes 8 3 - 2 -, which is 3.
                while (stack.size() > 1) {
                    MathElem topElem = stack.peek();
                    if (topElem.priority >= elem.priority) {
                        MathElem popElem = stack.pop();
                        postfixElemList.add(popElem);
                    } else {
                        break;
                    }
                }
                stack.push(elem);
            }
        }
        // Remaining operators are emitted; an unmatched ( is emitted too and is later rejected by
        // applyOperator.
        while (stack.size() > 1) {
            MathElem popElem = stack.pop();
            postfixElemList.add(popElem);
        }
        return postfixElemList;
    }

    /**
     * Numbers are pushed, and each sign pops its operands and pushes the result. For example,
     * "3²+1" converts to 3 ² 1 + and evaluates to 10.
     */
    private String evaluatePostfix(List<MathElem> mathElems) {
        Stack<MathElem> stack = new Stack<>();
        MathElem calResult;
        for (MathElem elem : mathElems) {
            if (1 == elem.kind) {
                stack.push(elem);
                continue;
            }

            try {
                calResult = applyOperator(stack, elem);
            } catch (EmptyStackException e) {
                Logger.error(TAG, "EmptyStackException: " + e.getMessage());
                return null;
            } catch (NumberFormatException e) {
                Logger.error(TAG, "NumberFormatException: " + e.getMessage());
                return null;
            }

            if (null == calResult) { // 运算有异常，直接跳出
                return null;
            }

            stack.push(calResult);
        }
        // A valid expression leaves exactly one value; extra operands mean it is not valid.
        if (stack.size() != 1) {
            // For "3(4)" the postfix list is 3 4 with no operator, so two values remain and no
            // candidate is made.
            Logger.error(TAG, "invalid expression, operands left: " + stack.size());
            return null;
        }
        return stack.pop().text;
    }

    /**
     * The right operand is popped first, so subtraction and division read the subtrahend or
     * divisor before the other value, while ² and ³ pop a single value. A zero divisor returns
     * null, and quotients keep ten decimals rounded half-up.
     */
    private MathElem applyOperator(Stack<MathElem> stack, MathElem operator)
        throws EmptyStackException, NumberFormatException {
        BigDecimal calResult;
        switch (operator.text) {
            case "+":
                calResult = new BigDecimal(stack.pop().text).add(new BigDecimal(stack.pop().text));
                break;
            case "-":
                BigDecimal subtrahend = new BigDecimal(stack.pop().text);
                calResult = new BigDecimal(stack.pop().text).subtract(subtrahend); // 被减数-减数
                break;
            case "*":
                calResult = new BigDecimal(stack.pop().text).multiply(new BigDecimal(stack.pop().text));
                break;
            case "/":
                String divisorString = stack.pop().text;
                // parseDoubleSafe returns 0.0 for unparsable text, so such a divisor is refused as
                // well.
                if (0 == parseDoubleSafe(divisorString)) {
                    Logger.debug(TAG, "The divisor can't be 0.");
                    return null;
                }
                BigDecimal divisor = new BigDecimal(divisorString); // 除数
                BigDecimal dividend = new BigDecimal(stack.pop().text); // 被除数
                calResult = dividend.divide(divisor, 10, BigDecimal.ROUND_HALF_UP); // 除不尽的保留10位小数
                break;
            case "²":
                calResult = new BigDecimal(stack.pop().text).pow(2);
                break;
            case "³":
                calResult = new BigDecimal(stack.pop().text).pow(3);
                break;
            default:
                Logger.error(TAG, "calculateValue(), unknown math element: " + operator.text);
                return null;
        }
        return new MathElem(String.valueOf(calResult), 1);
    }

    private double parseDoubleSafe(String text) {
        double result = 0.0;
        try {
            result = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "parseDouble: NumberFormatException.");
        }
        return result;
    }
}
