package com.ibm.ddf.health;

import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.PDProblemDescriptor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Parses the fix list of a health test. It stands in the test's own flow file, beside the states:
 * <pre>
 * &lt;flow_tree&gt; ...
 *   &lt;fixes&gt;
 *     &lt;fix id="1" file="fix-flow.xml" error_id="E1"&gt;
 *       &lt;title&gt;...&lt;/title&gt;
 *       &lt;details&gt;&lt;title&gt;...&lt;/title&gt;&lt;body&gt;...&lt;/body&gt;&lt;/details&gt;
 *       &lt;input key="..." val="..."/&gt;
 *     &lt;/fix&gt;
 *   &lt;/fixes&gt;
 * &lt;/flow_tree&gt;
 * </pre>
 * file names a PD flow in resources/pd/flows; each input becomes a property of that flow's "input"
 * state. The descriptor id is "testId.fix.id" (id defaults to the fix's position), so it does not
 * meet the "category.problem" ids of the problem list. A fix without file is left out.
 */
public class XMLHealthFixListParser {

	private static final String XML_ROOT = "flow_tree";
	private static final String XML_FIXES = "fixes";
	private static final String XML_FIX = "fix";
	private static final String XML_ID_ATT = "id";
	private static final String XML_FILE_ATT = "file";
	private static final String XML_ERROR_ID_ATT = "error_id";
	private static final String XML_TITLE = "title";
	private static final String XML_DETAILS = "details";
	private static final String XML_DETAILS_BODY = "body";
	private static final String XML_INPUT = "input";
	private static final String XML_INPUT_KEY_ATT = "key";
	private static final String XML_INPUT_VAL_ATT = "val";

	public static List<PDProblemDescriptor> parseFixList(InputStream flowFile, String testId) throws RuleParserException {
		List<PDProblemDescriptor> fixList = new ArrayList<PDProblemDescriptor>();
		Element root = XMLHealthListParser.parse(flowFile, XML_ROOT);
		int position = 0;
		for (Element fixes : XMLHealthListParser.children(root, XML_FIXES)) {
			for (Element fix : XMLHealthListParser.children(fixes, XML_FIX)) {
				position++;
				String file = fix.getAttribute(XML_FILE_ATT).trim();
				if (file.isEmpty()) {
					continue;
				}
				String id = fix.getAttribute(XML_ID_ATT).trim();
				String errorId = fix.getAttribute(XML_ERROR_ID_ATT).trim();

				Properties input = new Properties();
				for (Element in : XMLHealthListParser.children(fix, XML_INPUT)) {
					input.setProperty(in.getAttribute(XML_INPUT_KEY_ATT).trim(), in.getAttribute(XML_INPUT_VAL_ATT));
				}

				String detailsTitle = null;
				String details = null;
				List<Element> detailsEl = XMLHealthListParser.children(fix, XML_DETAILS);
				if (!detailsEl.isEmpty()) {
					detailsTitle = XMLHealthListParser.childText(detailsEl.get(0), XML_TITLE);
					details = XMLHealthListParser.childText(detailsEl.get(0), XML_DETAILS_BODY);
				}

				fixList.add(new PDProblemDescriptor(testId + ".fix." + (id.isEmpty() ? String.valueOf(position) : id), file,
						errorId.isEmpty() ? null : errorId, input, XMLHealthListParser.childText(fix, XML_TITLE), detailsTitle, details));
			}
		}
		return fixList;
	}
}
