/*
 * Turns a script string into a tree of nodes and objects and runs it. parse lexes the whole text
 * into _tokenQueue, which the token stream was built over. It then gives the root block this
 * engine to parse from, and all reads go through the same cursor of currentToken, nextToken,
 * peekToken and isEmpty. parseStatement picks a statement form. getObject builds an expression
 * with an operand stack and an operator stack, folding by the values from checkPrecedence, and
 * asks getIdentifier which object class a name maps to. execute runs the root block against a
 * Scope, so parse has to come first.
 */
package com.lanlarex.scripting;

import com.lanlarex.janoslib.collections.Queue;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.scripting.nodes.BinaryNode;
import com.lanlarex.scripting.nodes.LogicalNode;
import com.lanlarex.scripting.nodes.UnaryNode;
import com.lanlarex.scripting.nodes.ValueNode;
import com.lanlarex.scripting.objects.AbstractObject;
import com.lanlarex.scripting.objects.ArrayUtilsObject;
import com.lanlarex.scripting.objects.AssignmentObject;
import com.lanlarex.scripting.objects.BlockObject;
import com.lanlarex.scripting.objects.ControlPanelLedObject;
import com.lanlarex.scripting.objects.DateObject;
import com.lanlarex.scripting.objects.DigitalInputObject;
import com.lanlarex.scripting.objects.DoubleObject;
import com.lanlarex.scripting.objects.EnvironObject;
import com.lanlarex.scripting.objects.FileObject;
import com.lanlarex.scripting.objects.FourTwentyInputObject;
import com.lanlarex.scripting.objects.FourTwentyOutputObject;
import com.lanlarex.scripting.objects.IntObject;
import com.lanlarex.scripting.objects.MathObject;
import com.lanlarex.scripting.objects.PrintObject;
import com.lanlarex.scripting.objects.ReferenceObject;
import com.lanlarex.scripting.objects.RegistryObject;
import com.lanlarex.scripting.objects.RelayOutputObject;
import com.lanlarex.scripting.objects.StringObject;
import com.lanlarex.scripting.objects.TempProbeObject;
import com.lanlarex.scripting.objects.TenVoltInputObject;
import com.lanlarex.scripting.objects.TenVoltOutputObject;
import com.lanlarex.scripting.objects.TimeObject;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.janoslib.lexer.Token;
import com.dallelor.janoslib.lexer.TokenStream;

import java.util.Stack;

public class ExpressionEngine {
  /**
   * Gates all trace output in this class; setDebug also passes it to the token stream, and parse
   * passes it to the lexer.
   */
  private boolean Debug = false;

  /**
   * Filled by the lexer in parse; _tokens wraps this same queue, and every token read in this
   * class goes through _tokens.
   */
  private final Queue<Token> _tokenQueue;
  private final TokenStream _tokens;
  /**
   * One root block per engine, kept across parse calls and run by execute.
   */
  private final BlockObject _root;
  private String _script;

  public ExpressionEngine() {
    _tokenQueue = new Queue<>();
    _tokens = new TokenStream(_tokenQueue);
    _root = new BlockObject();
  }

  public boolean shouldDebug() {
    return Debug;
  }

  public void setDebug(final boolean shouldDebug) {
    Debug = shouldDebug;
    _tokens.printDebug(shouldDebug);
  }

  public void parse(final String script) throws Exception {
    _script = script;
    // The stream is reset before the lexer fills _tokenQueue for the new script.
    _tokens.clear();
    // Lexer debug is a static setting, so it is reapplied from this engine's flag on every parse.
    Lexer.setDebug(Debug);
    Lexer.parse(_tokenQueue, script);
    if (Debug) {
      for (int i = 0; i < _tokenQueue.size(); i++) {
        final Token token = _tokenQueue.elementAt(i);
        System.out.println(String.format("   token %d: %s", i, token.toString()));
      }
    }
    // Parsing starts only after the whole script is lexed, so the trace above lists every token
    // before any is read.
    _root.parse(this);
  }

  public Token currentToken() {
    return _tokens.currentToken();
  }

  public Token nextToken() {
    final Token nextToken = _tokens.nextToken();
    if (Debug) {
      System.out.println(String.format("   next token: %s", nextToken.toString()));
    }

    return nextToken;
  }

  public Token peekToken() {
    final Token peekToken = _tokens.peekToken();
    if (Debug) {
      // The stream can return null from peekToken, so the trace guards against it.
      if (null != peekToken) {
        System.out.println(String.format("   peek token: %s", peekToken.toString()));
      } else {
        System.out.println("   peek token: null");
      }
    }

    return peekToken;
  }

  public boolean isEmpty() {
    return _tokens.isEmpty();
  }

  /**
   * Picks the statement form from the current token. "print" is left in place for PrintObject to
   * read, while "set" is stepped over first so the assignment starts at its target. Expression
   * statements come from getObject and end at ';' as the others do.
   */
  public AbstractNode parseStatement() throws ScriptParserException {
    final Token currentToken = _tokens.getCurrent();
    if (Debug) {
      System.out.println(String.format("getStatement(%s)", currentToken.toString()));
    }

    AbstractObject abstractObject = null;
    AbstractNode expression = null;
    if (currentToken.checkContent("print")) {
      abstractObject = new PrintObject();
      abstractObject.parse(this);
    } else if (currentToken.checkContent("set")) {
      nextToken();
      abstractObject = new AssignmentObject();
      abstractObject.parse(this);
    } else if (!_tokens.isEmpty() && peekToken().checkType(61)) {
      // identifier followed by '=' is an assignment
      abstractObject = new AssignmentObject();
      abstractObject.parse(this);
    } else {
      expression = getObject();
    }

    // a statement must be terminated by ';'
    if (!isEmpty() && !nextToken().checkType(59)) {
      throw new UnexpectedTokenException(";", currentToken());
    }
    // getObject leaves the cursor on the last token of its expression. The check above advances
    // onto the type 59 token, and this steps past it so the next statement begins at the current
    // token.
    if (!isEmpty())
      nextToken();

    // Only one of the two is set: an expression statement returns its tree, and the other forms
    // return the parsed object.
    return (null != expression) ? expression : abstractObject;
  }

  /**
   * Lists both stacks from bottom to top; called only while Debug is on.
   */
  private void printStacks(Stack<AbstractNode> operandStack, Stack<Token> operatorStack) {
    System.out.println("  operands: ");
    for (int i = 0; i < operandStack.size(); i++) {
      final AbstractNode operand = operandStack.elementAt(i);
      System.out.println("    " + operand);
    }

    System.out.println("  operators: ");
    for (int i = 0; i < operatorStack.size(); i++) {
      final Token operator = operatorStack.elementAt(i);
      System.out.println("    " + operator);
    }
  }

  /**
   * Parses one expression starting at the current token. Numbers, strings, literals and parsed
   * identifier objects go on operandStack, and operator tokens go on operatorStack. An operator is
   * folded into a BinaryNode or LogicalNode when the incoming one binds no tighter. The expression
   * stops at the end of the stream, before a type 93, 44 or 59 token, or before a type 41 with no
   * type 40 on the stack. The cursor is left on its last token, the remaining operators are
   * folded, and the one tree on top is returned.
   */
  public AbstractNode getObject() throws ScriptParserException {
    final Stack<AbstractNode> operandStack = new Stack<>();
    final Stack<Token> operatorStack = new Stack<>();

    Token token, lastOperator;
    AbstractNode left, right, node;
    AbstractObject identifierNode;

    while (true) {
      // Reads the current token rather than advancing; the cursor moves only at the bottom of the
      // loop, after the stop checks.
      token = currentToken();
      if (Debug) {
        System.out.println("token = " + token);
      }

      if (token.checkType(Lexer.NUMBER)) {
        // handle numbers
        if (Debug) {
          System.out.println("push operand " + token);
        }
        // A '.' anywhere in the content makes a Double; otherwise Integer.valueOf is used. "6"
        // gives 6 and "2.5" gives 2.5, while a value outside int range, such as "3000000000",
        // throws NumberFormatException.
        if (-1 == token.content.indexOf(".")) {
          operandStack.push(new ValueNode(Integer.valueOf(token.content)));
        } else {
          operandStack.push(new ValueNode(Double.valueOf(token.content)));
        }
        if (Debug) {
          printStacks(operandStack, operatorStack);
        }
      } else if (token.checkType(Lexer.LITERAL) || token.checkType(Lexer.STRING)) {
        // handle literal values
        operandStack.push(new ValueNode(token.content));
      } else if (token.checkType(Lexer.IDENTIFIER)) {
        // handle references
        identifierNode = getIdentifier();
        if (Debug) {
          System.out.println("identifierNode = " + identifierNode);
        }
        if (null != identifierNode) {
          // The object reads the tokens after its name through this engine, and the result is
          // pushed as a single operand.
          identifierNode.parse(this);
        }
        if (Debug) {
          System.out.println("push operand " + identifierNode);
        }
        operandStack.push(identifierNode);
        if (Debug) {
          printStacks(operandStack, operatorStack);
        }
      } else {
        // handle operations
        lastOperator = null;
        // With an empty operator stack lastOperator stays null, and the token is pushed by the
        // else branch below.
        if (0 < operatorStack.size())
          lastOperator = operatorStack.peek();

        if (Debug) {
          System.out.println("lastOperator = " + lastOperator);
        }
        // Fold when a ')' arrives, or when the incoming operator's value is equal or higher than
        // the top one's and the top is not '('. In "6 * 4 - 4 * 2", '-' (4) meets '*' (3), so 6 *
        // 4 is folded before '-' is pushed. For any token other than ')', folding goes on while the
        // top is not '(' and binds as tight or tighter. A ')' folds until its '(' is on top, so
        // "(5)" folds nothing.
        if (!operatorStack.empty() && (token.checkType(41) || (null != lastOperator && !lastOperator.checkType(40) && (checkPrecedence(token) >= checkPrecedence(lastOperator))))) {
          // For a type 41 this loop needs a type 40 somewhere below the top. The lookahead further
          // down ends the expression before any type 41 whose type 40 is not on the stack.
          while (token.checkType(41) ? !operatorStack.peek().checkType(40) : (!operatorStack.empty() && !operatorStack.peek().checkType(40) && checkPrecedence(token) >= checkPrecedence(operatorStack.peek()))) {
            // take last token and expression and create operation node
            // replace last token and expression with operation node
            // pop one token and one expression off the stack
            right = operandStack.pop();
            if (Debug) {
              System.out.println("pop right operand " + right);
            }

            left = operandStack.pop();
            if (Debug) {
              System.out.println("pop left operand " + left);
            }

            final Token operator = operatorStack.pop();
            if (Debug) {
              System.out.println("pop operator " + operator);
            }
            node = null;
            // Worked case "6 * (6 - 4) * 2": the type 41 folds 6 - 4 into one node, and the second
            // '*' (3 against 3) folds 6 * that node before being pushed. The final fold then gives
            // (6 * 2) * 2 = 24. Equal values fold left first.
            if (operator.checkType(43) || operator.checkType(45) || operator.checkType(42) || operator.checkType(47)) {
              node = createBinaryNode(operator, left, right);
            } else if (operator.checkType(11) || operator.checkType(12) || operator.checkType(60) || operator.checkType(14)
                || operator.checkType(62) || operator.checkType(13) || operator.checkType(10) || operator.checkType(9)) {
              node = createLogicalNode(operator, left, right);
            }
            if (Debug) {
              System.out.println("push operand " + node);
            }
            operandStack.push(node);
            if (Debug) {
              printStacks(operandStack, operatorStack);
            }
          }

          // if current token was not rparen push on stack. (all lparens push on stack)
          // if current token was rparen AND top of stack lparen, just throw the lparen away
          if (!token.checkType(41)) {
            if (Debug) {
              System.out.println("push operator " + token);
            }
            operatorStack.push(token);
            if (Debug) {
              printStacks(operandStack, operatorStack);
            }
          } else if (operatorStack.peek().checkType(40)) {
            operatorStack.pop();
          }
        } else {
          if (Debug) {
            System.out.println("push operator " + token);
          }
          // Reached when the stack is empty, when the top is type 40, or when the incoming
          // operator has a lower value. In "6 + 4 * 2" the '*' (3) is pushed above '+' (4) without
          // folding.
          operatorStack.push(token);
          if (Debug) {
            printStacks(operandStack, operatorStack);
          }
        }
      }

      // see if there are any tokens left to process
      if (_tokens.isEmpty()) {
        break;
      }

      final Token peekToken = _tokens.peekToken();
      // Tokens of type 93, 44 or 59 end the expression without being consumed, so the enclosing
      // parser can read them.
      if (peekToken.checkType(93) || peekToken.checkType(44) || peekToken.checkType(59)) {
        break;
      }

      // if next token is rparen, check for lparen on stack
      // if lparen not found, break out
      boolean leftParenFound = false;
      if (peekToken.checkType(41)) {
        // Scans the whole operator stack, not only its top. In "(5 + 1)" the type 40 lies under
        // '+' when the type 41 is next.
        for (int i = 0; i < operatorStack.size(); i++) {
          final Token t = operatorStack.elementAt(i);
          if (t.checkType(40)) {
            leftParenFound = true;
            break;
          }
        }
        if (!leftParenFound) {
          if (Debug) {
            System.out.println("lparen not found.  exiting");
          }
          break;
        }
      }

      // Advances only after every stop check passes, so a stopping token stays next for the
      // caller.
      nextToken();
    }

    if (Debug) {
      System.out.println("empty the operator stack");
    }
    // Folds what remains from the top down, so the operator with the highest value becomes the
    // root. "6 + 4 * 2" leaves '+' and '*' here and yields 6 + (4 * 2).
    while (!operatorStack.empty()) {
      // take last token and expression and create operation node
      // replace last token and expression with operation node
      // pop one token and one expression off the stack
      right = operandStack.pop();
      if (Debug) {
        System.out.println("pop right operand " + right);
      }

      left = operandStack.pop();
      if (Debug) {
        System.out.println("pop left operand " + left);
      }

      final Token operator = operatorStack.pop();
      if (Debug) {
        System.out.println("pop operator " + operator);
      }
      node = null;
      if (operator.checkType(43) || operator.checkType(45) || operator.checkType(42) || operator.checkType(47)) {
        node = createBinaryNode(operator, left, right);
      } else if (operator.checkType(11) || operator.checkType(12) || operator.checkType(60) || operator.checkType(14)
          || operator.checkType(62) || operator.checkType(13) || operator.checkType(10) || operator.checkType(9)) {
        node = createLogicalNode(operator, left, right);
      }
      if (Debug) {
        System.out.println("push operand " + node);
      }
      operandStack.push(node);
      if (Debug) {
        printStacks(operandStack, operatorStack);
      }
    }

    if (Debug) {
      System.out.println(" operandStack.size(): " + operandStack.size());
    }
    // After the final fold the top operand holds the whole expression tree.
    return operandStack.pop();
  }

  // operator properties
  private int checkPrecedence(Token token) {
    // Lower values bind tighter, because getObject folds the top operator when the incoming value
    // is equal or higher. The order runs 42 and 47 (3), then 43 and 45 (4), then 13, 14, 60 and 62
    // (6), then 11 and 12 (7), then 10 (11) and 9 (12).
    switch (token.type) {
      case 43:
      case 45:
        return 4;
      case 42:
      case 47:
        return 3;
      case 13:
      case 14:
      case 60:
      case 62:
        return 6;
      case 11:
      case 12:
        return 7;
      case 10:
        return 11;
      case 9:
        return 12;

      // Grouping tokens get 1, the lowest value, so an incoming type 40 never folds an operator
      // and is simply pushed.
      case 40:
      case 41:
      case 91:
      case 93:
        return 1;
    }
    // 100 is above every listed value, so an unlisted type folds every operator down to the
    // nearest type 40.
    return 100;
  }

  /**
   * Chooses an object class from the identifier's text alone, without moving the cursor; the
   * caller then lets the object parse the tokens that follow. "reg" and "registry" both give
   * RegistryObject, and any other text becomes a ReferenceObject, so the result is never null.
   */
  private AbstractObject getIdentifier() throws ScriptParserException {
    final Token currentToken = currentToken();
    if (Debug) {
      System.out.println(String.format("getIdentifier(): %s", currentToken().toString()));
    }

    AbstractObject abstractObject = null;
    if (currentToken.checkContent("din")) {
      abstractObject = new DigitalInputObject();
    } else if (currentToken.checkContent("rout")) {
      abstractObject = new RelayOutputObject();
    } else if (currentToken.checkContent("iin")) {
      abstractObject = new FourTwentyInputObject();
    } else if (currentToken.checkContent("iout")) {
      abstractObject = new FourTwentyOutputObject();
    } else if (currentToken.checkContent("vin")) {
      abstractObject = new TenVoltInputObject();
    } else if (currentToken.checkContent("vout")) {
      abstractObject = new TenVoltOutputObject();
    } else if (currentToken.checkContent("fpled")) {
      abstractObject = new ControlPanelLedObject();
    } else if (currentToken.checkContent("arrayutils")) {
      abstractObject = new ArrayUtilsObject();
    } else if (currentToken.checkContent("date")) {
      abstractObject = new DateObject();
    } else if (currentToken.checkContent("file")) {
      abstractObject = new FileObject();
    } else if (currentToken.checkContent("time")) {
      abstractObject = new TimeObject();
    } else if (currentToken.checkContent("string")) {
      abstractObject = new StringObject();
    } else if (currentToken.checkContent("temp")) {
      abstractObject = new TempProbeObject();
    } else if (currentToken.checkContent("env")) {
      abstractObject = new EnvironObject();
    } else if (currentToken.checkContent("reg") || currentToken.checkContent("registry")) {
      abstractObject = new RegistryObject();
    } else if (currentToken.checkContent("math")) {
      abstractObject = new MathObject();
    } else if (currentToken.checkContent("int")) {
      abstractObject = new IntObject();
    } else if (currentToken.checkContent("double")) {
      abstractObject = new DoubleObject();
    } else {
      abstractObject = new ReferenceObject();
    }
    return abstractObject;
  }

  private AbstractNode createBinaryNode(final Token operator, final AbstractNode left, final AbstractNode right) {
    final BinaryNode node = new BinaryNode(operator, left, right);
    if (Debug) {
      System.out.println(String.format("createBinarylNode(%s, %s, %s) = %s", operator.toString(), left.toString(), right.toString(), node.toString()));
    }
    return node;
  }

  private AbstractNode createLogicalNode(final Token operator, final AbstractNode left, final AbstractNode right) {
    final LogicalNode node = new LogicalNode(operator, left, right);
    if (Debug) {
      System.out.println(String.format("createLogicalNode(%s, %s, %s) = %s", operator.toString(), left.toString(), right.toString(), node.toString()));
    }
    return node;
  }

  private AbstractNode createUnaryNode(final AbstractNode left) {
    final UnaryNode node = new UnaryNode(new Token(45, "0", 0, 0), left);
    if (Debug) {
      System.out.println("createUnaryNode(" + left + ") = " + node);
    }
    return node;
  }

  private AbstractNode createValueNode(final Number value) {
    final ValueNode node = new ValueNode(value);
    if (Debug) {
      System.out.println("createValueNode(" + value + ") = " + node);
    }
    return node;
  }

  /**
   * Runs the root block built by the latest parse against scope and returns whatever it yields.
   */
  public Object execute(final Scope scope) {
    return _root.execute(scope);
  }
}
