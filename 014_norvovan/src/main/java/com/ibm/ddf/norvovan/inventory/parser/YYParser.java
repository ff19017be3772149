/* A Bison parser, made by GNU Bison 3.8.2.  */

/* Skeleton implementation for Bison LALR(1) parsers in Java

   Copyright (C) 2007-2015, 2018-2021 Free Software Foundation, Inc.

   This program is free software: you can redistribute it and/or modify
   it under the terms of the GNU General Public License as published by
   the Free Software Foundation, either version 3 of the License, or
   (at your option) any later version.

   This program is distributed in the hope that it will be useful,
   but WITHOUT ANY WARRANTY; without even the implied warranty of
   MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the
   GNU General Public License for more details.

   You should have received a copy of the GNU General Public License
   along with this program.  If not, see <https://www.gnu.org/licenses/>.  */

/* As a special exception, you may create a larger work that contains
   part or all of the Bison parser skeleton and distribute that work
   under terms of your choice, so long as that work isn't itself a
   parser generator using the skeleton or a modified version thereof
   as a parser skeleton.  Alternatively, if you modify or redistribute
   the parser skeleton itself, you may (at your option) remove this
   special exception, which will cause the skeleton and the resulting
   Bison output files to be licensed under the GNU General Public
   License without this special exception.

   This special exception was added by the Free Software Foundation in
   version 2.2 of Bison.  */

/* DO NOT RELY ON FEATURES THAT ARE NOT DOCUMENTED in the manual,
   especially those whose name start with YY_ or yy_.  They are
   private implementation details that can be changed or removed.  */

package com.ibm.ddf.norvovan.inventory.parser;



import java.text.MessageFormat;
import java.util.ArrayList;
/* "%code imports" blocks.  */
/* "inventory.y":10  */

import com.ibm.ddf.norvovan.inventory.events.AgentInventoryEvent;
import com.ibm.ddf.norvovan.inventory.events.AgentlessInventoryEvent;
import com.ibm.ddf.norvovan.inventory.events.DDFInventoryLogEvent;
import com.ibm.ddf.norvovan.inventory.events.GetResCollEvent;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentAttemptPutCollectionRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentCompletedWithErrorsRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentEnterRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.agent.AgentRunningInvRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessAttemptPutCollectionRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessCompletedWithErrorsRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessEnterRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessRunningInvRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.AgentlessSkippingPutCollectionRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.GetResCollEnteryRecord;
import com.ibm.ddf.norvovan.inventory.records.agentless.GetResCollReturnRecord;
import com.ibm.ddf.norvovan.inventory.records.cas.CouldNotGetCASProxyNoCetRecord;
import com.ibm.ddf.norvovan.inventory.records.cim.CimTransformSessionFailureRecord;
import com.ibm.ddf.norvovan.inventory.records.noncim.NonCimTransformSessionFailureRecord;

/* "YYParser.java":68  */

/**
 * A Bison parser, automatically generated from <tt>inventory.y</tt>.
 *
 * @author LALR (1) parser skeleton written by Paolo Bonzini.
 */
public class YYParser
{
  /** Version number for the Bison executable that generated this parser.  */
  public static final String bisonVersion = "3.8.2";

  /** Name of the skeleton that generated this parser.  */
  public static final String bisonSkeleton = "lalr1.java";






  public enum SymbolKind
  {
    S_YYEOF(0),                    /* "end of file"  */
    S_YYerror(1),                  /* error  */
    S_YYUNDEF(2),                  /* "invalid token"  */
    S_AGENT_ENTER(3),              /* AGENT_ENTER  */
    S_AGENT_RUNNING_INVENTORY(4),  /* AGENT_RUNNING_INVENTORY  */
    S_AGENT_ATTMPT_PUT_COLL(5),    /* AGENT_ATTMPT_PUT_COLL  */
    S_AGENT_COMPLETED_WITH_ERRORS(6), /* AGENT_COMPLETED_WITH_ERRORS  */
    S_AGENT_RETURN(7),             /* AGENT_RETURN  */
    S_AGENTLESS_ENTER(8),          /* AGENTLESS_ENTER  */
    S_AGENTLESS_RUNNING_INVENTORY(9), /* AGENTLESS_RUNNING_INVENTORY  */
    S_AGENTLESS_SKIP_PUT_COLL(10), /* AGENTLESS_SKIP_PUT_COLL  */
    S_AGENTLESS_ATTMPT_PUT_COLL(11), /* AGENTLESS_ATTMPT_PUT_COLL  */
    S_AGENTLESS_COMPLETED_WITH_ERRORS(12), /* AGENTLESS_COMPLETED_WITH_ERRORS  */
    S_AGENTLESS_RETURN(13),        /* AGENTLESS_RETURN  */
    S_GET_RES_COLL_ENTER(14),      /* GET_RES_COLL_ENTER  */
    S_GET_RES_COLL_RETURN(15),     /* GET_RES_COLL_RETURN  */
    S_COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND(16), /* COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND  */
    S_NONCIM_TRANSFORM_SESSION_FAIL(17), /* NONCIM_TRANSFORM_SESSION_FAIL  */
    S_CIM_TRANSFORM_SESSION_FAIL(18), /* CIM_TRANSFORM_SESSION_FAIL  */
    S_YYACCEPT(19),                /* $accept  */
    S_ddf_inv_log(20),             /* ddf_inv_log  */
    S_agent_inventory(21),         /* agent_inventory  */
    S_agentless_inventory(22),     /* agentless_inventory  */
    S_get_res_coll(23);            /* get_res_coll  */


    private final int yycode_;

    SymbolKind (int n) {
      this.yycode_ = n;
    }

    private static final SymbolKind[] values_ = {
      SymbolKind.S_YYEOF,
      SymbolKind.S_YYerror,
      SymbolKind.S_YYUNDEF,
      SymbolKind.S_AGENT_ENTER,
      SymbolKind.S_AGENT_RUNNING_INVENTORY,
      SymbolKind.S_AGENT_ATTMPT_PUT_COLL,
      SymbolKind.S_AGENT_COMPLETED_WITH_ERRORS,
      SymbolKind.S_AGENT_RETURN,
      SymbolKind.S_AGENTLESS_ENTER,
      SymbolKind.S_AGENTLESS_RUNNING_INVENTORY,
      SymbolKind.S_AGENTLESS_SKIP_PUT_COLL,
      SymbolKind.S_AGENTLESS_ATTMPT_PUT_COLL,
      SymbolKind.S_AGENTLESS_COMPLETED_WITH_ERRORS,
      SymbolKind.S_AGENTLESS_RETURN,
      SymbolKind.S_GET_RES_COLL_ENTER,
      SymbolKind.S_GET_RES_COLL_RETURN,
      SymbolKind.S_COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND,
      SymbolKind.S_NONCIM_TRANSFORM_SESSION_FAIL,
      SymbolKind.S_CIM_TRANSFORM_SESSION_FAIL,
      SymbolKind.S_YYACCEPT,
      SymbolKind.S_ddf_inv_log,
      SymbolKind.S_agent_inventory,
      SymbolKind.S_agentless_inventory,
      SymbolKind.S_get_res_coll
    };

    static final SymbolKind get(int code) {
      return values_[code];
    }

    public final int getCode() {
      return this.yycode_;
    }

    /* Return YYSTR after stripping away unnecessary quotes and
       backslashes, so that it's suitable for yyerror.  The heuristic is
       that double-quoting is unnecessary unless the string contains an
       apostrophe, a comma, or backslash (other than backslash-backslash).
       YYSTR is taken from yytname.  */
    private static String yytnamerr_(String yystr)
    {
      if (yystr.charAt (0) == '"')
        {
          StringBuffer yyr = new StringBuffer();
          strip_quotes: for (int i = 1; i < yystr.length(); i++)
            switch (yystr.charAt(i))
              {
              case '\'':
              case ',':
                break strip_quotes;

              case '\\':
                if (yystr.charAt(++i) != '\\')
                  break strip_quotes;
                /* Fall through.  */
              default:
                yyr.append(yystr.charAt(i));
                break;

              case '"':
                return yyr.toString();
              }
        }
      return yystr;
    }

    /* YYTNAME[SYMBOL-NUM] -- String name of the symbol SYMBOL-NUM.
       First, the terminals, then, starting at \a YYNTOKENS_, nonterminals.  */
    private static final String[] yytname_ = yytname_init();
  private static final String[] yytname_init()
  {
    return new String[]
    {
  "\"end of file\"", "error", "\"invalid token\"", "AGENT_ENTER",
  "AGENT_RUNNING_INVENTORY", "AGENT_ATTMPT_PUT_COLL",
  "AGENT_COMPLETED_WITH_ERRORS", "AGENT_RETURN", "AGENTLESS_ENTER",
  "AGENTLESS_RUNNING_INVENTORY", "AGENTLESS_SKIP_PUT_COLL",
  "AGENTLESS_ATTMPT_PUT_COLL", "AGENTLESS_COMPLETED_WITH_ERRORS",
  "AGENTLESS_RETURN", "GET_RES_COLL_ENTER", "GET_RES_COLL_RETURN",
  "COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND", "NONCIM_TRANSFORM_SESSION_FAIL",
  "CIM_TRANSFORM_SESSION_FAIL", "$accept", "ddf_inv_log",
  "agent_inventory", "agentless_inventory", "get_res_coll", null
    };
  }

    /* The user-facing name of this symbol.  */
    public final String getName() {
      return yytnamerr_(yytname_[yycode_]);
    }

  };


  /**
   * Communication interface between the scanner and the Bison-generated
   * parser <tt>YYParser</tt>.
   */
  public interface Lexer {
    /* Token kinds.  */
    /** Token "end of file", to be returned by the scanner.  */
    static final int YYEOF = 0;
    /** Token error, to be returned by the scanner.  */
    static final int YYerror = 256;
    /** Token "invalid token", to be returned by the scanner.  */
    static final int YYUNDEF = 274;
    /** Token AGENT_ENTER, to be returned by the scanner.  */
    static final int AGENT_ENTER = 258;
    /** Token AGENT_RUNNING_INVENTORY, to be returned by the scanner.  */
    static final int AGENT_RUNNING_INVENTORY = 259;
    /** Token AGENT_ATTMPT_PUT_COLL, to be returned by the scanner.  */
    static final int AGENT_ATTMPT_PUT_COLL = 260;
    /** Token AGENT_COMPLETED_WITH_ERRORS, to be returned by the scanner.  */
    static final int AGENT_COMPLETED_WITH_ERRORS = 261;
    /** Token AGENT_RETURN, to be returned by the scanner.  */
    static final int AGENT_RETURN = 262;
    /** Token AGENTLESS_ENTER, to be returned by the scanner.  */
    static final int AGENTLESS_ENTER = 263;
    /** Token AGENTLESS_RUNNING_INVENTORY, to be returned by the scanner.  */
    static final int AGENTLESS_RUNNING_INVENTORY = 264;
    /** Token AGENTLESS_SKIP_PUT_COLL, to be returned by the scanner.  */
    static final int AGENTLESS_SKIP_PUT_COLL = 265;
    /** Token AGENTLESS_ATTMPT_PUT_COLL, to be returned by the scanner.  */
    static final int AGENTLESS_ATTMPT_PUT_COLL = 266;
    /** Token AGENTLESS_COMPLETED_WITH_ERRORS, to be returned by the scanner.  */
    static final int AGENTLESS_COMPLETED_WITH_ERRORS = 267;
    /** Token AGENTLESS_RETURN, to be returned by the scanner.  */
    static final int AGENTLESS_RETURN = 268;
    /** Token GET_RES_COLL_ENTER, to be returned by the scanner.  */
    static final int GET_RES_COLL_ENTER = 269;
    /** Token GET_RES_COLL_RETURN, to be returned by the scanner.  */
    static final int GET_RES_COLL_RETURN = 270;
    /** Token COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND, to be returned by the scanner.  */
    static final int COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND = 271;
    /** Token NONCIM_TRANSFORM_SESSION_FAIL, to be returned by the scanner.  */
    static final int NONCIM_TRANSFORM_SESSION_FAIL = 272;
    /** Token CIM_TRANSFORM_SESSION_FAIL, to be returned by the scanner.  */
    static final int CIM_TRANSFORM_SESSION_FAIL = 273;

    /** Deprecated, use YYEOF instead.  */
    public static final int EOF = YYEOF;


    /**
     * Method to retrieve the semantic value of the last scanned token.
     * @return the semantic value of the last scanned token.
     */
    Object getLVal();

    /**
     * Entry point for the scanner.  Returns the token identifier corresponding
     * to the next token and prepares to return the semantic value
     * of the token.
     * @return the token identifier corresponding to the next token.
     */
    int yylex() throws java.io.IOException;

    /**
     * Emit an errorin a user-defined way.
     *
     *
     * @param msg The string for the error message.
     */
     void yyerror(String msg);


  }


  /**
   * The object doing lexical analysis for us.
   */
  private Lexer yylexer;





  /**
   * Instantiates the Bison-generated parser.
   * @param yylexer The scanner that will supply tokens to the parser.
   */
  public YYParser(Lexer yylexer)
  {

    this.yylexer = yylexer;

  }


  private java.io.PrintStream yyDebugStream = System.err;

  /**
   * The <tt>PrintStream</tt> on which the debugging output is printed.
   */
  public final java.io.PrintStream getDebugStream() { return yyDebugStream; }

  /**
   * Set the <tt>PrintStream</tt> on which the debug output is printed.
   * @param s The stream that is used for debugging output.
   */
  public final void setDebugStream(java.io.PrintStream s) { yyDebugStream = s; }

  private int yydebug = 0;

  /**
   * Answer the verbosity of the debugging output; 0 means that all kinds of
   * output from the parser are suppressed.
   */
  public final int getDebugLevel() { return yydebug; }

  /**
   * Set the verbosity of the debugging output; 0 means that all kinds of
   * output from the parser are suppressed.
   * @param level The verbosity level for debugging output.
   */
  public final void setDebugLevel(int level) { yydebug = level; }


  private int yynerrs = 0;

  /**
   * The number of syntax errors so far.
   */
  public final int getNumberOfErrors() { return yynerrs; }

  /**
   * Print an error message via the lexer.
   *
   * @param msg The error message.
   */
  public final void yyerror(String msg) {
      yylexer.yyerror(msg);
  }


  protected final void yycdebugNnl(String s) {
    if (0 < yydebug)
      yyDebugStream.print(s);
  }

  protected final void yycdebug(String s) {
    if (0 < yydebug)
      yyDebugStream.println(s);
  }

  private final class YYStack {
    private int[] stateStack = new int[16];
    private Object[] valueStack = new Object[16];

    public int size = 16;
    public int height = -1;

    public final void push(int state, Object value) {
      height++;
      if (size == height) {
        int[] newStateStack = new int[size * 2];
        System.arraycopy(stateStack, 0, newStateStack, 0, height);
        stateStack = newStateStack;

        Object[] newValueStack = new Object[size * 2];
        System.arraycopy(valueStack, 0, newValueStack, 0, height);
        valueStack = newValueStack;

        size *= 2;
      }

      stateStack[height] = state;
      valueStack[height] = value;
    }

    public final void pop() {
      pop(1);
    }

    public final void pop(int num) {
      // Avoid memory leaks... garbage collection is a white lie!
      if (0 < num) {
        java.util.Arrays.fill(valueStack, height - num + 1, height + 1, null);
      }
      height -= num;
    }

    public final int stateAt(int i) {
      return stateStack[height - i];
    }

    public final Object valueAt(int i) {
      return valueStack[height - i];
    }

    // Print the state stack on the debug stream.
    public void print(java.io.PrintStream out) {
      out.print ("Stack now");

      for (int i = 0; i <= height; i++) {
        out.print(' ');
        out.print(stateStack[i]);
      }
      out.println();
    }
  }

  /**
   * Returned by a Bison action in order to stop the parsing process and
   * return success (<tt>true</tt>).
   */
  public static final int YYACCEPT = 0;

  /**
   * Returned by a Bison action in order to stop the parsing process and
   * return failure (<tt>false</tt>).
   */
  public static final int YYABORT = 1;



  /**
   * Returned by a Bison action in order to start error recovery without
   * printing an error message.
   */
  public static final int YYERROR = 2;

  /**
   * Internal return codes that are not supported for user semantic
   * actions.
   */
  private static final int YYERRLAB = 3;
  private static final int YYNEWSTATE = 4;
  private static final int YYDEFAULT = 5;
  private static final int YYREDUCE = 6;
  private static final int YYERRLAB1 = 7;
  private static final int YYRETURN = 8;


  private int yyerrstatus_ = 0;


  /**
   * Whether error recovery is being done.  In this state, the parser
   * reads token until it reaches a known state, and then restarts normal
   * operation.
   */
  public final boolean recovering ()
  {
    return yyerrstatus_ != 0;
  }

  /** Compute post-reduction state.
   * @param yystate   the current state
   * @param yysym     the nonterminal to push on the stack
   */
  private int yyLRGotoState(int yystate, int yysym) {
    int yyr = yypgoto_[yysym - YYNTOKENS_] + yystate;
    if (0 <= yyr && yyr <= YYLAST_ && yycheck_[yyr] == yystate)
      return yytable_[yyr];
    else
      return yydefgoto_[yysym - YYNTOKENS_];
  }

  private int yyaction(int yyn, YYStack yystack, int yylen)
  {
    /* If YYLEN is nonzero, implement the default value of the action:
       '$$ = $1'.  Otherwise, use the top of the stack.

       Otherwise, the following line sets YYVAL to garbage.
       This behavior is undocumented and Bison
       users should not rely upon it.  */
    Object yyval = (0 < yylen) ? yystack.valueAt(yylen - 1) : yystack.valueAt(0);

    yyReducePrint(yyn, yystack);

    switch (yyn)
      {
          case 2: /* ddf_inv_log: %empty  */
  if (yyn == 2)
    /* "inventory.y":64  */
                                    { result = new DDFInventoryLogEvent(); yyval = result; };
  break;


  case 3: /* ddf_inv_log: ddf_inv_log agent_inventory  */
  if (yyn == 3)
    /* "inventory.y":65  */
                                    { yyval = ((DDFInventoryLogEvent)(yystack.valueAt (1))).addEvent(((AgentInventoryEvent)(yystack.valueAt (0)))); };
  break;


  case 4: /* ddf_inv_log: ddf_inv_log agentless_inventory  */
  if (yyn == 4)
    /* "inventory.y":66  */
                                    { yyval = ((DDFInventoryLogEvent)(yystack.valueAt (1))).addEvent(((AgentlessInventoryEvent)(yystack.valueAt (0)))); };
  break;


  case 5: /* ddf_inv_log: ddf_inv_log error  */
  if (yyn == 5)
    /* "inventory.y":67  */
                                    { yyval = ((DDFInventoryLogEvent)(yystack.valueAt (1))); };
  break;


  case 6: /* agent_inventory: AGENT_ENTER AGENT_RUNNING_INVENTORY AGENT_ATTMPT_PUT_COLL AGENT_RETURN  */
  if (yyn == 6)
    /* "inventory.y":72  */
                                    { yyval = new AgentInventoryEvent(((AgentEnterRecord)(yystack.valueAt (3))), ((AgentRunningInvRecord)(yystack.valueAt (2))), ((AgentAttemptPutCollectionRecord)(yystack.valueAt (1))), ((AgentReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 7: /* agent_inventory: AGENT_ENTER AGENT_RUNNING_INVENTORY COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND AGENT_COMPLETED_WITH_ERRORS AGENT_RETURN  */
  if (yyn == 7)
    /* "inventory.y":74  */
                                    { yyval = new AgentInventoryEvent(((AgentEnterRecord)(yystack.valueAt (4))), ((AgentRunningInvRecord)(yystack.valueAt (3))), ((CouldNotGetCASProxyNoCetRecord)(yystack.valueAt (2))), ((AgentCompletedWithErrorsRecord)(yystack.valueAt (1))), ((AgentReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 8: /* agent_inventory: AGENT_ENTER AGENT_RUNNING_INVENTORY AGENT_COMPLETED_WITH_ERRORS AGENT_RETURN  */
  if (yyn == 8)
    /* "inventory.y":76  */
                                    { yyval = new AgentInventoryEvent(((AgentEnterRecord)(yystack.valueAt (3))), ((AgentRunningInvRecord)(yystack.valueAt (2))), ((AgentCompletedWithErrorsRecord)(yystack.valueAt (1))), ((AgentReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 9: /* agentless_inventory: AGENTLESS_ENTER AGENTLESS_RUNNING_INVENTORY get_res_coll AGENTLESS_SKIP_PUT_COLL AGENTLESS_RETURN  */
  if (yyn == 9)
    /* "inventory.y":81  */
                                    { yyval = new AgentlessInventoryEvent(((AgentlessEnterRecord)(yystack.valueAt (4))), ((AgentlessRunningInvRecord)(yystack.valueAt (3))), ((GetResCollEvent)(yystack.valueAt (2))), ((AgentlessSkippingPutCollectionRecord)(yystack.valueAt (1))), ((AgentlessReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 10: /* agentless_inventory: AGENTLESS_ENTER AGENTLESS_RUNNING_INVENTORY get_res_coll AGENTLESS_ATTMPT_PUT_COLL AGENTLESS_RETURN  */
  if (yyn == 10)
    /* "inventory.y":83  */
                                    { yyval = new AgentlessInventoryEvent(((AgentlessEnterRecord)(yystack.valueAt (4))), ((AgentlessRunningInvRecord)(yystack.valueAt (3))), ((GetResCollEvent)(yystack.valueAt (2))), ((AgentlessAttemptPutCollectionRecord)(yystack.valueAt (1))), ((AgentlessReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 11: /* agentless_inventory: AGENTLESS_ENTER AGENTLESS_RUNNING_INVENTORY get_res_coll AGENTLESS_COMPLETED_WITH_ERRORS AGENTLESS_RETURN  */
  if (yyn == 11)
    /* "inventory.y":85  */
                                    { yyval = new AgentlessInventoryEvent(((AgentlessEnterRecord)(yystack.valueAt (4))), ((AgentlessRunningInvRecord)(yystack.valueAt (3))), ((GetResCollEvent)(yystack.valueAt (2))), ((AgentlessCompletedWithErrorsRecord)(yystack.valueAt (1))), ((AgentlessReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 12: /* get_res_coll: GET_RES_COLL_ENTER GET_RES_COLL_RETURN  */
  if (yyn == 12)
    /* "inventory.y":89  */
                                                                      { yyval = new GetResCollEvent(((GetResCollEnteryRecord)(yystack.valueAt (1))), ((GetResCollReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 13: /* get_res_coll: GET_RES_COLL_ENTER CIM_TRANSFORM_SESSION_FAIL GET_RES_COLL_RETURN  */
  if (yyn == 13)
    /* "inventory.y":90  */
                                                                         { yyval = new GetResCollEvent(((GetResCollEnteryRecord)(yystack.valueAt (2))), ((CimTransformSessionFailureRecord)(yystack.valueAt (1))), ((GetResCollReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 14: /* get_res_coll: GET_RES_COLL_ENTER NONCIM_TRANSFORM_SESSION_FAIL GET_RES_COLL_RETURN  */
  if (yyn == 14)
    /* "inventory.y":91  */
                                                                         { yyval = new GetResCollEvent(((GetResCollEnteryRecord)(yystack.valueAt (2))), ((NonCimTransformSessionFailureRecord)(yystack.valueAt (1))), ((GetResCollReturnRecord)(yystack.valueAt (0)))); };
  break;


  case 15: /* get_res_coll: GET_RES_COLL_ENTER CIM_TRANSFORM_SESSION_FAIL  */
  if (yyn == 15)
    /* "inventory.y":92  */
                                                                      { yyval = new GetResCollEvent(((GetResCollEnteryRecord)(yystack.valueAt (1))), ((CimTransformSessionFailureRecord)(yystack.valueAt (0)))); };
  break;


  case 16: /* get_res_coll: GET_RES_COLL_ENTER NONCIM_TRANSFORM_SESSION_FAIL  */
  if (yyn == 16)
    /* "inventory.y":93  */
                                                                      { yyval = new GetResCollEvent(((GetResCollEnteryRecord)(yystack.valueAt (1))), ((NonCimTransformSessionFailureRecord)(yystack.valueAt (0)))); };
  break;



/* "YYParser.java":602  */

        default: break;
      }

    yySymbolPrint("-> $$ =", SymbolKind.get(yyr1_[yyn]), yyval);

    yystack.pop(yylen);
    yylen = 0;
    /* Shift the result of the reduction.  */
    int yystate = yyLRGotoState(yystack.stateAt(0), yyr1_[yyn]);
    yystack.push(yystate, yyval);
    return YYNEWSTATE;
  }


  /*--------------------------------.
  | Print this symbol on YYOUTPUT.  |
  `--------------------------------*/

  private void yySymbolPrint(String s, SymbolKind yykind,
                             Object yyvalue) {
      if (0 < yydebug) {
          yycdebug(s
                   + (yykind.getCode() < YYNTOKENS_ ? " token " : " nterm ")
                   + yykind.getName() + " ("
                   + (yyvalue == null ? "(null)" : yyvalue.toString()) + ")");
      }
  }


  /**
   * Parse input from the scanner that was specified at object construction
   * time.  Return whether the end of the input was reached successfully.
   *
   * @return <tt>true</tt> if the parsing succeeds.  Note that this does not
   *          imply that there were no syntax errors.
   */
  public boolean parse() throws java.io.IOException

  {


    /* Lookahead token kind.  */
    int yychar = YYEMPTY_;
    /* Lookahead symbol kind.  */
    SymbolKind yytoken = null;

    /* State.  */
    int yyn = 0;
    int yylen = 0;
    int yystate = 0;
    YYStack yystack = new YYStack ();
    int label = YYNEWSTATE;



    /* Semantic value of the lookahead.  */
    Object yylval = null;



    yycdebug ("Starting parse");
    yyerrstatus_ = 0;
    yynerrs = 0;

    /* Initialize the stack.  */
    yystack.push (yystate, yylval);



    for (;;)
      switch (label)
      {
        /* New state.  Unlike in the C/C++ skeletons, the state is already
           pushed when we come here.  */
      case YYNEWSTATE:
        yycdebug ("Entering state " + yystate);
        if (0 < yydebug)
          yystack.print (yyDebugStream);

        /* Accept?  */
        if (yystate == YYFINAL_)
          return true;

        /* Take a decision.  First try without lookahead.  */
        yyn = yypact_[yystate];
        if (yyPactValueIsDefault (yyn))
          {
            label = YYDEFAULT;
            break;
          }

        /* Read a lookahead token.  */
        if (yychar == YYEMPTY_)
          {

            yycdebug ("Reading a token");
            yychar = yylexer.yylex ();
            yylval = yylexer.getLVal();

          }

        /* Convert token to internal form.  */
        yytoken = yytranslate_ (yychar);
        yySymbolPrint("Next token is", yytoken,
                      yylval);

        if (yytoken == SymbolKind.S_YYerror)
          {
            // The scanner already issued an error message, process directly
            // to error recovery.  But do not keep the error token as
            // lookahead, it is too special and may lead us to an endless
            // loop in error recovery. */
            yychar = Lexer.YYUNDEF;
            yytoken = SymbolKind.S_YYUNDEF;
            label = YYERRLAB1;
          }
        else
          {
            /* If the proper action on seeing token YYTOKEN is to reduce or to
               detect an error, take that action.  */
            yyn += yytoken.getCode();
            if (yyn < 0 || YYLAST_ < yyn || yycheck_[yyn] != yytoken.getCode()) {
              label = YYDEFAULT;
            }

            /* <= 0 means reduce or error.  */
            else if ((yyn = yytable_[yyn]) <= 0)
              {
                if (yyTableValueIsError(yyn)) {
                  label = YYERRLAB;
                } else {
                  yyn = -yyn;
                  label = YYREDUCE;
                }
              }

            else
              {
                /* Shift the lookahead token.  */
                yySymbolPrint("Shifting", yytoken,
                              yylval);

                /* Discard the token being shifted.  */
                yychar = YYEMPTY_;

                /* Count tokens shifted since error; after three, turn off error
                   status.  */
                if (yyerrstatus_ > 0)
                  --yyerrstatus_;

                yystate = yyn;
                yystack.push(yystate, yylval);
                label = YYNEWSTATE;
              }
          }
        break;

      /*-----------------------------------------------------------.
      | yydefault -- do the default action for the current state.  |
      `-----------------------------------------------------------*/
      case YYDEFAULT:
        yyn = yydefact_[yystate];
        if (yyn == 0)
          label = YYERRLAB;
        else
          label = YYREDUCE;
        break;

      /*-----------------------------.
      | yyreduce -- Do a reduction.  |
      `-----------------------------*/
      case YYREDUCE:
        yylen = yyr2_[yyn];
        label = yyaction(yyn, yystack, yylen);
        yystate = yystack.stateAt(0);
        break;

      /*------------------------------------.
      | yyerrlab -- here on detecting error |
      `------------------------------------*/
      case YYERRLAB:
        /* If not already recovering from an error, report this error.  */
        if (yyerrstatus_ == 0)
          {
            ++yynerrs;
            if (yychar == YYEMPTY_)
              yytoken = null;
            yyreportSyntaxError(new Context(this, yystack, yytoken));
          }

        if (yyerrstatus_ == 3)
          {
            /* If just tried and failed to reuse lookahead token after an
               error, discard it.  */

            if (yychar <= Lexer.YYEOF)
              {
                /* Return failure if at end of input.  */
                if (yychar == Lexer.YYEOF)
                  return false;
              }
            else
              yychar = YYEMPTY_;
          }

        /* Else will try to reuse lookahead token after shifting the error
           token.  */
        label = YYERRLAB1;
        break;

      /*-------------------------------------------------.
      | errorlab -- error raised explicitly by YYERROR.  |
      `-------------------------------------------------*/
      case YYERROR:
        /* Do not reclaim the symbols of the rule which action triggered
           this YYERROR.  */
        yystack.pop (yylen);
        yylen = 0;
        yystate = yystack.stateAt(0);
        label = YYERRLAB1;
        break;

      /*-------------------------------------------------------------.
      | yyerrlab1 -- common code for both syntax error and YYERROR.  |
      `-------------------------------------------------------------*/
      case YYERRLAB1:
        yyerrstatus_ = 3;       /* Each real token shifted decrements this.  */

        // Pop stack until we find a state that shifts the error token.
        for (;;)
          {
            yyn = yypact_[yystate];
            if (!yyPactValueIsDefault (yyn))
              {
                yyn += SymbolKind.S_YYerror.getCode();
                if (0 <= yyn && yyn <= YYLAST_
                    && yycheck_[yyn] == SymbolKind.S_YYerror.getCode())
                  {
                    yyn = yytable_[yyn];
                    if (0 < yyn)
                      break;
                  }
              }

            /* Pop the current state because it cannot handle the
             * error token.  */
            if (yystack.height == 0)
              return false;


            yystack.pop ();
            yystate = yystack.stateAt(0);
            if (0 < yydebug)
              yystack.print (yyDebugStream);
          }

        if (label == YYABORT)
          /* Leave the switch.  */
          break;



        /* Shift the error token.  */
        yySymbolPrint("Shifting", SymbolKind.get(yystos_[yyn]),
                      yylval);

        yystate = yyn;
        yystack.push (yyn, yylval);
        label = YYNEWSTATE;
        break;

        /* Accept.  */
      case YYACCEPT:
        return true;

        /* Abort.  */
      case YYABORT:
        return false;
      }
}




  /**
   * Information needed to get the list of expected tokens and to forge
   * a syntax error diagnostic.
   */
  public static final class Context {
    Context(YYParser parser, YYStack stack, SymbolKind token) {
      yyparser = parser;
      yystack = stack;
      yytoken = token;
    }

    private YYParser yyparser;
    private YYStack yystack;


    /**
     * The symbol kind of the lookahead token.
     */
    public final SymbolKind getToken() {
      return yytoken;
    }

    private SymbolKind yytoken;
    static final int NTOKENS = YYParser.YYNTOKENS_;

    /**
     * Put in YYARG at most YYARGN of the expected tokens given the
     * current YYCTX, and return the number of tokens stored in YYARG.  If
     * YYARG is null, return the number of expected tokens (guaranteed to
     * be less than YYNTOKENS).
     */
    int getExpectedTokens(SymbolKind yyarg[], int yyargn) {
      return getExpectedTokens (yyarg, 0, yyargn);
    }

    int getExpectedTokens(SymbolKind yyarg[], int yyoffset, int yyargn) {
      int yycount = yyoffset;
      int yyn = yypact_[this.yystack.stateAt(0)];
      if (!yyPactValueIsDefault(yyn))
        {
          /* Start YYX at -YYN if negative to avoid negative
             indexes in YYCHECK.  In other words, skip the first
             -YYN actions for this state because they are default
             actions.  */
          int yyxbegin = yyn < 0 ? -yyn : 0;
          /* Stay within bounds of both yycheck and yytname.  */
          int yychecklim = YYLAST_ - yyn + 1;
          int yyxend = yychecklim < NTOKENS ? yychecklim : NTOKENS;
          for (int yyx = yyxbegin; yyx < yyxend; ++yyx)
            if (yycheck_[yyx + yyn] == yyx && yyx != SymbolKind.S_YYerror.getCode()
                && !yyTableValueIsError(yytable_[yyx + yyn]))
              {
                if (yyarg == null)
                  yycount += 1;
                else if (yycount == yyargn)
                  return 0; // FIXME: this is incorrect.
                else
                  yyarg[yycount++] = SymbolKind.get(yyx);
              }
        }
      if (yyarg != null && yycount == yyoffset && yyoffset < yyargn)
        yyarg[yycount] = null;
      return yycount - yyoffset;
    }
  }





  /**
   * Build and emit a "syntax error" message in a user-defined way.
   *
   * @param ctx  The context of the error.
   */
  private void yyreportSyntaxError(Context yyctx) {
      yyerror("syntax error");
  }

  /**
   * Whether the given <code>yypact_</code> value indicates a defaulted state.
   * @param yyvalue   the value to check
   */
  private static boolean yyPactValueIsDefault(int yyvalue) {
    return yyvalue == yypact_ninf_;
  }

  /**
   * Whether the given <code>yytable_</code>
   * value indicates a syntax error.
   * @param yyvalue the value to check
   */
  private static boolean yyTableValueIsError(int yyvalue) {
    return yyvalue == yytable_ninf_;
  }

  private static final byte yypact_ninf_ = -12;
  private static final byte yytable_ninf_ = -1;

/* YYPACT[STATE-NUM] -- Index in YYTABLE of the portion describing
   STATE-NUM.  */
  private static final byte[] yypact_ = yypact_init();
  private static final byte[] yypact_init()
  {
    return new byte[]
    {
     -12,     2,   -12,   -12,     4,     0,   -12,   -12,    -5,    -2,
       9,    10,    12,   -11,     3,   -12,   -12,    13,   -12,     6,
       7,    11,    14,    15,   -12,   -12,   -12,   -12,   -12,   -12
    };
  }

/* YYDEFACT[STATE-NUM] -- Default reduction number in state STATE-NUM.
   Performed when YYTABLE does not specify something else to do.  Zero
   means the default is an error.  */
  private static final byte[] yydefact_ = yydefact_init();
  private static final byte[] yydefact_init()
  {
    return new byte[]
    {
       2,     0,     1,     5,     0,     0,     3,     4,     0,     0,
       0,     0,     0,     0,     0,     6,     8,     0,    12,    16,
      15,     0,     0,     0,     7,    14,    13,     9,    10,    11
    };
  }

/* YYPGOTO[NTERM-NUM].  */
  private static final byte[] yypgoto_ = yypgoto_init();
  private static final byte[] yypgoto_init()
  {
    return new byte[]
    {
     -12,   -12,   -12,   -12,   -12
    };
  }

/* YYDEFGOTO[NTERM-NUM].  */
  private static final byte[] yydefgoto_ = yydefgoto_init();
  private static final byte[] yydefgoto_init()
  {
    return new byte[]
    {
       0,     1,     6,     7,    14
    };
  }

/* YYTABLE[YYPACT[STATE-NUM]] -- What to do in state STATE-NUM.  If
   positive, shift that token.  If negative, reduce the rule whose
   number is the opposite.  If YYTABLE_NINF, syntax error.  */
  private static final byte[] yytable_ = yytable_init();
  private static final byte[] yytable_init()
  {
    return new byte[]
    {
      10,    11,     2,     3,    18,     4,    19,    20,     8,     9,
       5,    12,    13,    21,    22,    23,    15,    16,    17,     0,
      24,    25,    26,     0,    27,     0,     0,    28,    29
    };
  }

private static final byte[] yycheck_ = yycheck_init();
  private static final byte[] yycheck_init()
  {
    return new byte[]
    {
       5,     6,     0,     1,    15,     3,    17,    18,     4,     9,
       8,    16,    14,    10,    11,    12,     7,     7,     6,    -1,
       7,    15,    15,    -1,    13,    -1,    -1,    13,    13
    };
  }

/* YYSTOS[STATE-NUM] -- The symbol kind of the accessing symbol of
   state STATE-NUM.  */
  private static final byte[] yystos_ = yystos_init();
  private static final byte[] yystos_init()
  {
    return new byte[]
    {
       0,    20,     0,     1,     3,     8,    21,    22,     4,     9,
       5,     6,    16,    14,    23,     7,     7,     6,    15,    17,
      18,    10,    11,    12,     7,    15,    15,    13,    13,    13
    };
  }

/* YYR1[RULE-NUM] -- Symbol kind of the left-hand side of rule RULE-NUM.  */
  private static final byte[] yyr1_ = yyr1_init();
  private static final byte[] yyr1_init()
  {
    return new byte[]
    {
       0,    19,    20,    20,    20,    20,    21,    21,    21,    22,
      22,    22,    23,    23,    23,    23,    23
    };
  }

/* YYR2[RULE-NUM] -- Number of symbols on the right-hand side of rule RULE-NUM.  */
  private static final byte[] yyr2_ = yyr2_init();
  private static final byte[] yyr2_init()
  {
    return new byte[]
    {
       0,     2,     0,     2,     2,     2,     4,     5,     4,     5,
       5,     5,     2,     3,     3,     2,     2
    };
  }



  /* YYRLINE[YYN] -- Source line where rule number YYN was defined.  */
  private static final byte[] yyrline_ = yyrline_init();
  private static final byte[] yyrline_init()
  {
    return new byte[]
    {
       0,    64,    64,    65,    66,    67,    71,    73,    75,    80,
      82,    84,    89,    90,    91,    92,    93
    };
  }


  // Report on the debug stream that the rule yyrule is going to be reduced.
  private void yyReducePrint (int yyrule, YYStack yystack)
  {
    if (yydebug == 0)
      return;

    int yylno = yyrline_[yyrule];
    int yynrhs = yyr2_[yyrule];
    /* Print the symbols being reduced, and their result.  */
    yycdebug ("Reducing stack by rule " + (yyrule - 1)
              + " (line " + yylno + "):");

    /* The symbols being reduced.  */
    for (int yyi = 0; yyi < yynrhs; yyi++)
      yySymbolPrint("   $" + (yyi + 1) + " =",
                    SymbolKind.get(yystos_[yystack.stateAt(yynrhs - (yyi + 1))]),
                    yystack.valueAt ((yynrhs) - (yyi + 1)));
  }

  /* YYTRANSLATE_(TOKEN-NUM) -- Symbol number corresponding to TOKEN-NUM
     as returned by yylex, with out-of-bounds checking.  */
  private static final SymbolKind yytranslate_(int t)
  {
    // Last valid token kind.
    int code_max = 274;
    if (t <= 0)
      return SymbolKind.S_YYEOF;
    else if (t <= code_max)
      return SymbolKind.get(yytranslate_table_[t]);
    else
      return SymbolKind.S_YYUNDEF;
  }
  private static final byte[] yytranslate_table_ = yytranslate_table_init();
  private static final byte[] yytranslate_table_init()
  {
    return new byte[]
    {
       0,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     2,     2,     2,     2,
       2,     2,     2,     2,     2,     2,     1,     2,     3,     4,
       5,     6,     7,     8,     9,    10,    11,    12,    13,    14,
      15,    16,    17,    18,     2
    };
  }


  private static final int YYLAST_ = 28;
  private static final int YYEMPTY_ = -2;
  private static final int YYFINAL_ = 2;
  private static final int YYNTOKENS_ = 19;

/* Unqualified %code blocks.  */
/* "inventory.y":33  */

  /** The log created by the empty ddf_inv_log rule. */
  private DDFInventoryLogEvent result;
  public DDFInventoryLogEvent getResult() { return result; }

/* "YYParser.java":1189  */

}
/* "inventory.y":96  */

