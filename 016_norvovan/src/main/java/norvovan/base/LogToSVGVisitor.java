/*
 * Renders a log as an SVG DOM document with three layers: a horizontal timeline of record ticks,
 * event boxes stacked above it, and thread bands stacked further up. visit(Log) must run first. It
 * lays out time segments, fixes each record's x position in record2Position, draws the records,
 * and only then descends into the threads. visit(Thread) and visit(Event) then pass results back
 * through the shared fields eventLevel, eventStartPosition, eventEndPosition, threadLevel and
 * threadY. This lets each event's box span its records' x range and sit one level above its
 * tallest child.
 */
package norvovan.base;

import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * EntityVisitor implementation for generating an SVG representation of a Log.
 * 
 */
class LogToSVGVisitor extends EntityVisitor {

	private Document document = null;
	/**
	 * Set only in visit(Log), so every generate method depends on visit(Log) having created the
	 * root element first.
	 */
	private Element svgElement = null;

	private static final Integer recordLength = 120; // px
	private static final Integer margin = 50; // px
	private static final Integer textBoxNetHeight = 20;
	/**
	 * Vertical pitch of one event level, a 20 px box plus a 20 px gap, so a level-2 event sits 80
	 * px above its thread baseline.
	 */
	private static final Integer textBoxHeight = 2 * textBoxNetHeight;

	/**
	 * Return values of the last visit(Record) or visit(Event): the nesting level (0 for a record)
	 * and the smallest and largest x it covers.
	 */
	private Integer eventLevel = null;
	private Integer eventStartPosition = null;
	private Integer eventEndPosition = null;

	/**
	 * threadY is the baseline of the current thread band; threadLevel is the highest event level
	 * seen inside that thread.
	 */
	private Integer threadY = null;
	private Integer threadLevel = null;

	/**
	 * Holds only offsets that have records; runs of empty offsets are never registered here.
	 */
	private Map<Long,Segment> offset2segment = new TreeMap<Long,Segment>();
	/**
	 * Filled in visit(Log) before any thread is visited, and read back by visit(Record).
	 */
	private Map<Integer,Integer> record2Position = new TreeMap<Integer, Integer>();

	/**
	 * A piece of the timeline: either one offset that has records, or a run of consecutive offsets
	 * without any, whose count is size; startPosition and length are pixel values set during
	 * layout.
	 */
	private class Segment {
		public Long startOffset;
		public Integer size = 1;
		public Integer startPosition = null;
		public Integer length = null;
		public boolean isEmpty = false;

		public Segment(Long offset) {
			this.startOffset = offset;
		}

		@Override
		public String toString() {
			String result = "|- ";
			// Empty runs print their offset count, for example |- ... 3 ... -|; other segments
			// print their offset.
			if(isEmpty) {
				result += "... " + size + " ...";
			} else {
				result += startOffset;
			}
			result += " -|";
			return result;
		}
	}

	/**
	 * Constructor
	 * 
	 * @throws ParserConfigurationException
	 *             see {@link DocumentBuilderFactory#newDocumentBuilder()}.
	 */
	public LogToSVGVisitor() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		document = documentBuilder.newDocument();
	}

	/**
	 * Returns the generated SVG document.
	 * 
	 * @return SVG representation of a log, traversed by this visitor.
	 */
	public Document getDocument() {
		return document;
	}

	@Override
	public void visit(Record record) {
		// Reads the x position fixed in visit(Log); a record counts as level 0 and widens the
		// current x range to include itself.
		Integer position = record2Position.get(record.getId());
		if(eventLevel == null) {
			eventLevel = 0;
		}
		if(eventStartPosition == null || eventStartPosition > position) {
			eventStartPosition = position;
		}
		if(eventEndPosition == null || eventEndPosition < position) {
			eventEndPosition = position;
		}
	}

	@Override
	public void visit(Event event) {
		Integer startPosition = null;
		Integer endPosition = null;
		Integer level = null;

		// Each child is visited with the shared fields cleared, so its values come back on their
		// own; the event keeps the highest child level and the union of the child x ranges.
		for(Entity entity : event.getEntities()) {
			eventLevel = null;
			eventStartPosition = null;
			eventEndPosition = null;
			entity.accept(this);

			if(level == null || level < eventLevel) {
				level = eventLevel;
			}
			if(startPosition == null || startPosition > eventStartPosition) {
				startPosition = eventStartPosition;
			}
			if(endPosition == null || endPosition < eventEndPosition) {
				endPosition = eventEndPosition;
			}
		}

		// An event holding only records gets level 1, and an event holding that event gets level
		// 2; the results stay in the fields for an enclosing event to read.
		eventLevel = level + 1;
		eventStartPosition = startPosition;
		eventEndPosition = endPosition;
		// threadLevel is null until a thread is visited, so only events inside a thread raise it.
		if(threadLevel != null && threadLevel < eventLevel) {
			threadLevel = eventLevel;
		}

		// With threadY at 350, a level-1 event is drawn at 310, and its box spans 290 to 310.
		generateEvent(event, threadY - eventLevel * textBoxHeight);
	}

	@Override
	public void visit(Thread thread) {
		// Both start at -1, so a thread without events moves threadY by 0; otherwise the next
		// thread starts (threadLevel + 1) * 40 px higher, for example 120 px for level 2.
		eventLevel = -1;
		threadLevel = -1;
		super.visit(thread);
		threadY -= (threadLevel + 1) * textBoxHeight;
	}

	@Override
	public void visit(Log log) {
		// All records are gathered first so the whole timeline can be laid out before any thread
		// is drawn.
		CollectRecordsVisitor collectRecordsVisitor = new CollectRecordsVisitor();
		log.accept(collectRecordsVisitor);
		SortedSet<Record> records = collectRecordsVisitor.getRecords();

		Long earliestTimestamp = null;
		Long latestTimestamp = null;
		for(Record record : records) {
			Long timestamp = record.getTimestamp();
			if(earliestTimestamp == null || earliestTimestamp > timestamp) {
				earliestTimestamp = timestamp;
			}
			if(latestTimestamp == null || latestTimestamp < timestamp) {
				latestTimestamp = timestamp;
			}
		}

		// Counts records per offset from the earliest timestamp; the busiest offset sets the base
		// length of every segment, at 120 px per record.
		Integer maxOffsetInstances = 0;
		Map<Long,Integer> offsetInstances = new TreeMap<Long, Integer>();
		for(Record record : records) {
			Long offset = record.getTimestamp() - earliestTimestamp;
			Integer instances = offsetInstances.get(offset);
			instances = 1 + (instances != null ? instances : 0);
			offsetInstances.put(offset, instances);
			if(instances > maxOffsetInstances) {
				maxOffsetInstances = instances;
			}
		}

		Integer segmentLength = recordLength * maxOffsetInstances;
		// -1 when there are no records, so the segment loop below does not run.
		Long higestOffset = records.isEmpty() ? -1L : latestTimestamp - earliestTimestamp;

		LinkedList<Segment> segments = new LinkedList<Segment>();
		Segment lastSegment = null;
		// Offsets with records each get their own segment, while consecutive offsets without
		// records fold into one empty segment whose size counts them; records at offsets 0 and 3
		// give [0], [1..2 with size 2] and [3].
		for(long offset = 0; offset <= higestOffset; offset ++) {
			Integer instances = offsetInstances.get(offset);
			if(lastSegment != null && instances == null) {
				++ lastSegment.size;
			} else {
				Segment segment = new Segment(offset);
				segments.add(segment);
				segment.isEmpty = instances == null;
				lastSegment = null;
				if(segment.isEmpty) {
					lastSegment = segment;
				} else {
					offset2segment.put(offset, segment);
				}
			}
		}

		Integer height = 500;

		svgElement = document.createElement("svg");
		document.appendChild(svgElement);
		svgElement.setAttribute("version", "1.1");
		svgElement.setAttribute("height", height.toString());
		svgElement.setAttribute("xmlns", "http://www.w3.org/2000/svg");
		svgElement.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");

		// Adds the symbol groups that each text box's use element refers to by id.
		generateIndications();

		{
			// A closing dashed segment after the last offset gives the timeline a final tick and
			// label; it is removed from the list once layout is done.
			Segment dummySegment = new Segment(higestOffset+1);
			dummySegment.isEmpty = true;
			segments.add(dummySegment);
		}

		// 500 - 50 - 50, so the timeline lies at y 400.
		Integer timelineY = height - margin - 50;
		{
			Integer position = margin;
			for(Segment segment : segments) {
				segment.startPosition = position;
				segment.length = segmentLength;
				if(segment.isEmpty) {
					// Empty runs grow only slowly with their size; with a base length of 120 and
					// size 9, (8 * 120)^0.33 is about 9.6, giving 129 px, while size 1 adds
					// nothing.
					segment.length += (int)Math.pow((segment.size - 1) * segmentLength.intValue(), 0.33);
				}
				position += segment.length;
				
				generateSegment(segment, timelineY);
			}
			segments.remove(segments.size() - 1);

			svgElement.setAttribute("width", String.valueOf(position.intValue()
					+ margin));
		}

		{
			Long offset = null;
			int instance = 0;
			// Records that share an offset are spaced evenly across its segment, and the counter
			// resets when the offset changes; with start 50, length 240 and two records, x is 50 +
			// 0.5 * 120 = 110 and 50 + 1.5 * 120 = 230.
			for(Record record : records) {
				Long currentOffset = record.getTimestamp() - earliestTimestamp;
				if(offset == null || !offset.equals(currentOffset)) {
					offset = currentOffset;
					instance = 0;
				}
				Integer instances = offsetInstances.get(offset);
				Segment segment = offset2segment.get(offset);

				double segmentFraction = segment.length * 1. / instances;
				Integer x = segment.startPosition + (int) ((instance + 0.5) * segmentFraction);

				record2Position.put(record.getId(), x);

				generateRecord(record, x, timelineY);

				++ instance;
			}
		}
		// Thread bands begin 50 px above the timeline.
		threadY = timelineY - 50;

		// Threads and events are visited only now, because visit(Record) needs record2Position to
		// be filled.
		super.visit(log);
	}

	/**
	 * Draws a 20 px blue tick up from the timeline and a white label box one record wide, centred
	 * above it; at y 400 the tick runs from 380 to 400 and the box from 360 to 380.
	 */
	private void generateRecord(Record record, Integer x, Integer y) {
		Element lineElement = document.createElement("line");
		svgElement.appendChild(lineElement);

		Integer x1 = x;
		Integer x2 = x1;
		Integer y1 = y - 20;
		Integer y2 = y;

		lineElement.setAttribute("stroke", "blue");

		lineElement.setAttribute("x1", x1.toString());
		lineElement.setAttribute("y1", y1.toString());
		lineElement.setAttribute("x2", x2.toString());
		lineElement.setAttribute("y2", y2.toString());

		generateTextBox(record.getSymbol(), record.getIndication(),
				(record.dumpFormat() != null ? record.getURI() : null), x - recordLength/2, y1 - textBoxNetHeight, recordLength, textBoxNetHeight, "white");
	}

	private void generateEvent(Event event, Integer y) {
		Integer x = eventStartPosition;
		Integer width = eventEndPosition - eventStartPosition;

		// The box extends half a record beyond each side, so it lines up with the outer edges of
		// its first and last record boxes.
		generateTextBox(event.getSymbol(), event.getIndication(), event.getURI(), x - recordLength/2, y - textBoxNetHeight, width + recordLength, textBoxNetHeight, "lightgray");
	}

	/**
	 * Draws the rectangle, the indication symbol 5 px in from the left edge, and centred text
	 * whose baseline lies three quarters down the box (15 px for a 20 px box); the text is wrapped
	 * in a link when one is given.
	 */
	private void generateTextBox(String text, Entity.Indication indication, String link, Integer x, Integer y, Integer width, Integer height, String color) {
		Element rectElement = document.createElement("rect");
		rectElement.setAttribute("stroke", "black");
		rectElement.setAttribute("style", "fill:" + color);
		rectElement.setAttribute("x", x.toString());
		rectElement.setAttribute("y", y.toString());
		rectElement.setAttribute("width", width.toString());
		rectElement.setAttribute("height", height.toString());
		svgElement.appendChild(rectElement);

		Element useElement = document.createElement("use");
		useElement.setAttribute("xlink:href","#" + indication.toString());
		useElement.setAttribute("transform", String.format("translate(%d, %d)",x+5, y));
		svgElement.appendChild(useElement);

		Integer textX = x + width/2;
		Integer textY = y + 3*height/4;

		Element textElement = document.createElement("text");

		textElement.setAttribute("x", textX.toString());
		textElement.setAttribute("y", textY.toString());
		textElement.setAttribute("text-anchor", "middle");
		textElement.setAttribute("font-size", "8pt");
		textElement.appendChild(document.createTextNode(text));

		if(link != null) {
			Element linkElement = document.createElement("a");
			linkElement.setAttribute("xlink:href", link);
			linkElement.appendChild(textElement);
			svgElement.appendChild(linkElement);
			svgElement.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
		} else {
			svgElement.appendChild(textElement);
		}
	}

	/**
	 * Draws the segment's span on the timeline, dashed when the segment is empty, a 20 px tick at
	 * its start, and its offset label 25 px below the line.
	 */
	private void generateSegment(Segment segment, Integer y) {
		Element element = document.createElement("line");
		svgElement.appendChild(element);

		Integer x1 = segment.startPosition;
		Integer x2 = x1 + segment.length;
		Integer y1 = y;
		Integer y2 = y;

		element.setAttribute("class", "gridline");
		element.setAttribute("stroke", "black");
		if(segment.isEmpty) {
			element.setAttribute("stroke-dasharray", "5, 3");			
		}

		element.setAttribute("x1", x1.toString());
		element.setAttribute("y1", y1.toString());
		element.setAttribute("x2", x2.toString());
		element.setAttribute("y2", y2.toString());

		element = document.createElement("line");
		svgElement.appendChild(element);

		x1 = segment.startPosition;
		x2 = x1;
		y1 = y - 10;
		y2 = y + 10;

		element.setAttribute("class", "gridline");
		element.setAttribute("stroke", "black");

		element.setAttribute("x1", x1.toString());
		element.setAttribute("y1", y1.toString());
		element.setAttribute("x2", x2.toString());
		element.setAttribute("y2", y2.toString());

		element = document.createElement("text");
		svgElement.appendChild(element);

		element.setAttribute("x", segment.startPosition.toString());
		element.setAttribute("y", String.valueOf(y2 + 15));
		element.setAttribute("text-anchor", "middle");
		element.setAttribute("font-size", "10pt");
		// Splits the offset by 1000 into a whole part and a three-digit remainder, so 1234 prints
		// as +1.234.
		element.appendChild(document.createTextNode(String.format("+%d.%03d", segment.startOffset / 1000, segment.startOffset % 1000)));
	}

	/**
	 * Each indication gets a group whose id is its toString value, matching the href built in
	 * generateTextBox; the ALL_GOOD group stays empty, so it shows nothing.
	 */
	private void generateIndications() {
		Element defsElement = document.createElement("defs");
		svgElement.appendChild(defsElement);

		defsElement.appendChild(generateIndicationGroup(Entity.Indication.ALL_GOOD));

		{
			Element element = generateIndicationGroup(Entity.Indication.NOT_SURE);
			element.appendChild(generateTextIndication("?", "darkorange"));
			defsElement.appendChild(element);
		}

		{
			Element element = generateIndicationGroup(Entity.Indication.PROBLEM);
			element.appendChild(generateTextIndication("X", "red"));
			defsElement.appendChild(element);
		}

		{
			Element element = generateIndicationGroup(Entity.Indication.BIG_PROBLEM);
			element.appendChild(generateTextIndication("XX", "red"));
			defsElement.appendChild(element);
		}

		{
			Element element = generateIndicationGroup(Entity.Indication.DISASTER);
			element.appendChild(generateTextIndication(":(", "magenta"));
			defsElement.appendChild(element);
		}
	}

	private Element generateIndicationGroup(Entity.Indication indication) {
		Element gElement = document.createElement("g");

		gElement.setAttribute("id", indication.toString());

		return gElement;
	}

	private Element generateTextIndication(String text, String color) {
		Integer fontSize = 15;
		Element textElement = null;

		textElement = document.createElement("text");
		textElement.setAttribute("x", String.valueOf(0));
		// Integer division puts the baseline at 7 for a font size of 15.
		textElement.setAttribute("y", String.valueOf(fontSize / 2));
		textElement.setAttribute("text-anchor", "middle");
		textElement
				.setAttribute("font-size", fontSize.toString() + "pt");
		textElement.setAttribute("fill", color);
		textElement.setAttribute("stroke", "black");
		textElement.setAttribute("stroke-width", "0.5");
		textElement.appendChild(document.createTextNode(text));

		return textElement;
	}

}
