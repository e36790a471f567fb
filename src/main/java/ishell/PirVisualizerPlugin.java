package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.Logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Class to display packets.
 */
public class PirVisualizerPlugin extends Plugin {
private static Category log = Logging.get(PirVisualizerPlugin.class);

private Spinner spinner;

private Display display;
private List eventList;

private Canvas drawCanvas;
private Canvas indicatorCanvas;
private Scale scale;

private Composite root = null;

// Vector, enthält alle Events
private Vector events;
// Array mit den Interrupt Daten des aktuellen Events.
int currentInterrupts[];

private Button deleteButton;
private Button recordButton;
private Text fileNameText;

// Hintergrund soll rot gezeichnet werden
private boolean highlighted;

private Clip alertClip;
private Clip falseAlertClip;
private Clip interruptClip;

private boolean recording = false;
private Vector recordedTimes;

// Basiszeit als x mal 65536 ms
private int baseTime = 0;

/**
 * Initialize, request handling of packets and create widgets to display data.
 */
@Override
public int[] init() {
	CTabItem ctab = null;
	ctab = getTabItem(getName());
	ctab.setToolTipText(getDescription());
	events = new Vector();

	// Placeholder of 100 entries until an option 4 packet sets the real count.
	currentInterrupts = new int[100];

	display = ctab.getDisplay();
	Color white = display.getSystemColor(SWT.COLOR_WHITE);

	FillLayout layout;

	root = getTabContainer(true);
	layout = new FillLayout();
	// This one FillLayout is also set on the groups below, so a change here changes all of them.
	layout.type = SWT.VERTICAL;
	root.setLayout(layout);

	// Tab-Folder und Tabs erstellen
	TabFolder tabFolder = new TabFolder(root, SWT.TOP);
	TabItem tabItem1 = new TabItem(tabFolder, SWT.BORDER);
	tabItem1.setText("Event History");
	TabItem tabItem2 = new TabItem(tabFolder, SWT.BORDER);
	tabItem2.setText("Event Indicator");

	// Compositen für Tabs erstellen
	Composite composite1 = new Composite(tabFolder, SWT.BORDER);
	GridLayout grid = new GridLayout();
	grid.numColumns = 3;
	composite1.setLayout(grid);
	Composite composite2 = new Composite(tabFolder, SWT.BORDER);
	composite2.setLayout(new FillLayout());

	// Compositen den Tabs hinzufügen
	tabItem1.setControl(composite1);
	tabItem2.setControl(composite2);
	tabFolder.pack();

	// Löschen Button erstellen und Eigenschaften zuweisen.
	deleteButton = new Button(composite1, SWT.PUSH);
	deleteButton.setText("Delete");
	GridData deleteData = new GridData();
	deleteData.widthHint = 100;
	deleteButton.setLayoutData(deleteData);
	deleteButton.addSelectionListener(new DeleteEventListener(this));

	// Events Liste erstellen
	eventList = new List(composite1, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
	eventList.setSize(300, 300);
	GridData listData = new GridData();
	listData.heightHint = 100;
	listData.horizontalAlignment = GridData.FILL;
	listData.grabExcessHorizontalSpace = true;
	eventList.setLayoutData(listData);
	eventList.addSelectionListener(new DoubleSelectionRedrawListener(this));

	// Grid für Zeichenbereich
	Group drawCanvasGroup = new Group(composite1, SWT.SHADOW_ETCHED_IN);
	drawCanvasGroup.setText("Draving Canvas");
	drawCanvasGroup.setLayout(layout);
	GridData canvasData = new GridData();
	canvasData.heightHint = 500;
	canvasData.horizontalAlignment = GridData.FILL;
	canvasData.verticalAlignment = GridData.FILL;
	canvasData.grabExcessHorizontalSpace = true;
	canvasData.grabExcessVerticalSpace = true;
	canvasData.horizontalSpan = 3;
	drawCanvasGroup.setLayoutData(canvasData);

	// Canvas zum Zeichnen der Events und Interrupts
	drawCanvas = new Canvas(drawCanvasGroup, SWT.DOUBLE_BUFFERED);
	drawCanvas.setBackground(white);
	drawCanvas.addPaintListener(new DrawCanvasPaintListener(this));

	indicatorCanvas = new Canvas(composite2, SWT.DOUBLE_BUFFERED);
	indicatorCanvas.setSize(2000, 500);
	indicatorCanvas.setBackground(white);
	indicatorCanvas.addPaintListener(new IndicatorPaintListener(this));

	// Neue Gruppe für die Skala-Änderung
	Group canvasScaleGroup = new Group(composite1, SWT.SHADOW_ETCHED_IN);
	canvasScaleGroup.setText("Scale (1px = ??? ms)");
	canvasScaleGroup.setLayout(layout);

	// Skala Objekt
	scale = new Scale(canvasScaleGroup, SWT.HORIZONTAL);
	// redraw divides by 100 / scaling. A maximum above 100 would make that divisor 0, and the
	// minimum of 1 keeps scaling itself nonzero.
	scale.setMinimum(1);
	scale.setMaximum(40);
	scale.setIncrement(1);
	scale.setSelection(5);
	scale.addSelectionListener(new SelectionRedrawListener(this));

	GridData scaleData = new GridData();
	scaleData.horizontalAlignment = GridData.FILL;
	scaleData.horizontalSpan = 2;
	canvasScaleGroup.setLayoutData(scaleData);

	// Gruppe für Interrupts aufnehmen
	Group recordInterruptGroup = new Group(composite1, SWT.SHADOW_ETCHED_IN);
	recordInterruptGroup.setText("Record the Interrupts to file");
	recordInterruptGroup.setLayout(layout);
	recordedTimes = new Vector(1);
	fileNameText = new Text(recordInterruptGroup, SWT.SINGLE);
	fileNameText.setText("interrupts.txt");
	recordButton = new Button(recordInterruptGroup, SWT.PUSH);
	recordButton.setText("Start Recording (doing nothing)   ");
	recordButton.addSelectionListener(new RecordButtonListener(this));

	// Spinner für Alert hinzufügen
	spinner = new Spinner(composite1, SWT.BORDER);
	GridData spinnerData = new GridData();
	spinnerData.widthHint = 100;
	spinner.setLayoutData(spinnerData);
	// Threshold for refreshEvents: an interval at or above it plays the alert, below it the false
	// alert.
	spinner.setMinimum(0);
	spinner.setMaximum(10);
	spinner.setSelection(1);
	spinner.setIncrement(1);
	spinner.setPageIncrement(1);
	spinner.pack();

	highlighted = false;
	// redraw reads drawCanvas, indicatorCanvas, scale and eventList, so it must follow their
	// creation.
	redraw();
	// A clip that fails to load is null, and playSound stays silent for it. Paths are relative to
	// the working directory.
	alertClip = loadClip("alert_sound.wav");
	falseAlertClip = loadClip("false_alert_sound.wav");
	interruptClip = loadClip("interrupt_sound.wav");

	return new int[] { 78 };
}

/**
 * Update the record Button text
 */
public final void toggleRecording() {
	if( recording ) {
		recordButton.setText("Start Recording (doing nothing)");
		recording = false;

		// Open an output stream
		try (BufferedWriter out = new BufferedWriter(new FileWriter(
				fileNameText.getText()))) {
			// Offsets count from the first recorded time plus 1. Times 500, 520, 600 are written
			// as 1,1 / 21,1 / 101,1. If nothing was recorded, get(0) throws, the catch drops it
			// and no times are written.
			int timestamp = ((Integer) (recordedTimes.get(0))).intValue();

			for (int i = 0; i < recordedTimes.size(); i++) {
				// write Times to log file
				out.write(""
						+ (((Integer) (recordedTimes.get(i))).intValue()
								- timestamp + 1) + "," + "1");
				out.newLine();
			}

			// save file
			out.close();

		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (Exception e) {
			log.error("PirVisualizer: recording not saved: " + e.toString());
		}

	} else {
		recordButton.setText("Stop Recording (currently recording)");
		recording = true;
		recordedTimes.clear();
		recordedTimes = new Vector(1);
	}
}

/**
 * Receive a packet and update the event data.
 * 
 * @param packet
 */
@Override
public void receivePacket(MessagePacket packet) {
	// Layout: byte 0 is the option, bytes 1-2 and 3-4 are big-endian two's-complement 16-bit
	// values (-32768..32767). For example FF FE reads as -2.
	byte[] data = packet.getContent();
	// Shorter packets are dropped before any field is read.
	if (data == null || data.length < 5) {
		log.warn("PirVisualizer: packet too short");
		return;
	}

	// Optionen:
	// 1-TimeBase,
	// 2-Start,
	// 3-StartEvent,
	// 4-InitInterrupts,
	// 5-SetSingleInterrupt
	// 6-SetInterruptEvent,
	int option = data[0];

	BigInteger firstTime = new BigInteger(new byte[] { data[1], data[2], });
	BigInteger secondTime = new BigInteger(new byte[] { data[3], data[4] });

	int channel = firstTime.intValue();
	int voltage = secondTime.intValue();

	// Interrupts initialisieren
	if (option == 4) {
		// Initialisieren mit zuspäter erhaltener Länge
		if (channel >= 0) {
			// A count of 0 gives an empty array. Interrupt values stored earlier are discarded.
			currentInterrupts = new int[channel];
		} else {
			log.warn("PirVisualizer: invalid interrupt count " + channel);
		}
	}

	// Neues Event empfangen
	if (option == 6) {
		// Interrupts zur Arraylist hinzufügen
		events.add(new TimedSample(currentInterrupts));

		// Times are queued offset by baseTime whether or not recording is on. Stopping a recording
		// writes them.
		for (int n = 0; n < currentInterrupts.length; n++)
			recordedTimes.add(new Integer((baseTime + currentInterrupts[n])));

		// auf jeden fall refreshen
		display.syncExec(new MidpointRunnable(this));
	}

	// Neues interrupt kommt
	else if (option == 5) {
		// Option 5 stores the second value at the index given by the first. An index outside the
		// array from the last option 4 is logged and ignored.
		if (channel >= 0 && channel < currentInterrupts.length) {
			currentInterrupts[channel] = voltage;
		} else {
			log.warn("PirVisualizer: invalid interrupt index " + channel);
		}

	}

	// Zeitbasis empfangen
	else if (option == 1) {
		// Runs the redraw task before the new base time is stored.
		display.syncExec(new TimeBaseHighlightTask(this));

		// Reads both halves as unsigned, so -1 becomes 65535.
		int timebase = (channel < 0 ? channel + 32768 + 32768 : channel);
		int lower = (voltage < 0 ? voltage + 32768 + 32768 : voltage);

		// timebase * 65536 + lower: timebase 2 and lower 100 give 131172. A timebase of 32768 or
		// more overflows int and goes negative.
		baseTime = (timebase << 16) + lower;

		System.out.println("(" + timebase + "*65536)+" + lower + "="
				+ baseTime);

	}

	else if (option == 2) {
		display.syncExec(new StartHighlightTask(this));
	}

	// event -> Alert
	// Packet Typ Nr. 3
	else if (option == 3) {
		display.syncExec(new ClearHighlightTask(this));
	}
}

/**
 * Change value of highlighted.
 * 
 * @param value
 *            Value to toggle the field between.
 */
public final void setHighlighted(boolean value) {
	// Interrupt Sound
	playSound(2);

	if (value)
		highlighted = true;
	else
		highlighted = false;

	redraw();
}

/**
 * Update the plugin tab.
 */
public final void refreshEvents(int intervall) {
	// neue Events an die Liste anhängen
	for (int i = eventList.getItemCount(); i < events.size(); i++) {

		// Only events beyond the list's count are appended, so list row i stays events index i.
		// Characters 11-19 of Date.toString are HH:mm:ss. The last value is shown as the duration,
		// and half the value count as interrupts.
		eventList.add("Event #" + i + " " + " Uhrzeit: "
				+ new Date(((TimedSample) events.get(i)).timestamp).toString()
						.substring(11, 19)

				+ "        Dauer: "
				+ (((TimedSample) events.get(i)).values.length == 0 ? 0
						: (long) (((TimedSample) events.get(i)).values[((TimedSample) events
								.get(i)).values.length - 1]))

				+ " ms" + "        Interrupts: "
				+ ((TimedSample) events.get(i)).values.length / 2, i);
	}

	// neu zeichnen
	redraw();

	// Parameterabfrage für Alertsound
	// Alert
	if (intervall >= spinner.getSelection()) {
		// intervall at or above the spinner value plays the alert, below it the false alert.
		playSound(1);
	} else {
		playSound(0);
	}
}

/**
 * Remove selected entry.
 */
public final void deleteSelectedEvent() {
	// Falls index out of bounds wird ein Fehler in errorlog geschrieben.
	try {
		// With no selection pos is -1. Vector.remove(-1) throws before either list changes. events
		// is removed first so both stay aligned.
		int pos = eventList.getSelectionIndex();
		events.remove(pos);
		eventList.remove(pos);
		eventList.setSelection(-1);
	} catch (java.lang.ArrayIndexOutOfBoundsException e) {
		log.error("PirVisualizer: " + e.toString());
	}

	redraw();

}

/**
 * Draw diagram of pulse train.
 */
public final void redraw() {

	// Dimensionen und Listeninhalte vom Bildschirm einlesen
	int width = drawCanvas.getSize().x;
	int height = drawCanvas.getSize().y;
	int xBase = 0;
	int yBase = 0;
	// Divisor for milliseconds to pixels, 1..40 from the scale.
	int scaling = scale.getSelection();

	int eventIndex = eventList.getSelectionIndex();

	// Dimensionen für Canvas
	GC graphicsContext = new GC(drawCanvas);
	// On GTK a GC of the canvas on the hidden tab paints over the shown tab, so it draws nothing.
	if (!drawCanvas.isVisible())
		graphicsContext.setClipping(0, 0, 0, 0);

	// Farben
	Color white = display.getSystemColor(SWT.COLOR_WHITE);
	Color black = display.getSystemColor(SWT.COLOR_BLACK);
	Color red = display.getSystemColor(SWT.COLOR_RED);

	// Hintergrundfarbe abändern
	if (highlighted)
		graphicsContext.setBackground(red);
	else
		graphicsContext.setBackground(white);

	graphicsContext.fillRectangle(xBase, yBase, width, height);
	graphicsContext.setLineWidth(1);

	// Die Linienebene legen
	graphicsContext.setForeground(black);

	// Basislinie
	graphicsContext.drawLine(0, 160, 2000, 160);

	// feine Unterteilung entspricht 0,1 Sekunden
	for (int i = 0; i < width / (100 / scaling); i++) {
		// Fine ticks every 100 / scaling px: scaling 5 gives 20 px. Integer division makes scaling
		// 40 give 2 px, not 2.5.
		graphicsContext.drawLine(i * (100 / scaling), 160, i * (100 / scaling), 180);
	}

	graphicsContext.setLineWidth(2);

	// grössere Unterteilung
	for (int i = 0; i < width / (1000 / scaling); i++) {
		// Coarse ticks every 1000 / scaling px: scaling 5 gives 200 px.
		graphicsContext.drawLine(i * (1000 / scaling), 160, i * (1000 / scaling), 200);
	}

	graphicsContext.setForeground(black);
	graphicsContext.setLineWidth(2);

	// Array muss gefüllt sein, (enstprechendes Event wird ausgewählt)
	if (eventIndex != -1) {

		// The trace starts at level 100 (y 150). Each value toggles level between 100 and 0, drawn
		// at y 150 and 50.
		int level = 100;
		int beginPuls = 0;
		int lastDrawedEdge = 100;

		// Vorlauf vor dem Event
		graphicsContext.drawLine(0 / scaling, 150, 1000 / scaling, 150);

		// Each value is an edge time in ms, shifted by 1000 ms of lead-in. An edge at 250 ms with
		// scaling 5 lands at x 250.
		for (int i = 0; i < ((TimedSample) events.get(eventIndex)).values.length; i++) {
			// Flanken um 1000 ms verschoben
			int endPuls = 1000 + ((TimedSample) events.get(eventIndex)).values[i];

			graphicsContext.drawLine(beginPuls / scaling, lastDrawedEdge + 50,
					endPuls / scaling, level + 50);

			// Linienebene wechseln
			int previousLevel = level;
			level = 100 - level;

			graphicsContext.drawLine(endPuls / scaling, previousLevel + 50,
					endPuls / scaling, level + 50);

			beginPuls = endPuls;
			lastDrawedEdge = level;
		}

		// Die Linie bis zum Ende ziehen
		graphicsContext.drawLine(beginPuls / scaling, lastDrawedEdge + 50,
				2000, lastDrawedEdge + 50);
	}

	// falls kein Event, flache gerade
	else {
		graphicsContext.drawLine(0, 150, width, 150);
	}

	graphicsContext.dispose();

	width = indicatorCanvas.getSize().x;
	height = indicatorCanvas.getSize().y;
	scaling = scale.getSelection();
	eventIndex = eventList.getSelectionIndex();

	// The indicator tab shows only the highlight colour.
	graphicsContext = new GC(indicatorCanvas);
	if (!indicatorCanvas.isVisible())
		graphicsContext.setClipping(0, 0, 0, 0);

	// Hintergrundfarbe abändern
	if (highlighted)
		graphicsContext.setBackground(red);
	else
		graphicsContext.setBackground(white);

	graphicsContext.fillRectangle(xBase, yBase, width, height);

	graphicsContext.dispose();

}

/**
 * Free ressources on application exit.
 */
@Override
public void shutdown() { root.dispose(); }

@Override
public String getName() { return "PirVisualizer"; }

@Override
public String getDescription() { return "PirVisualizer Description"; }

/**
 * Lädt einen Clip in den Speicher und gibt ihn dann zurück.
 * 
 * @param filename
 *            Name des Files!
 * @return Clip Returnt den Clip, bei einem Fehler null.
 */
private static Clip loadClip(String filename) {
	AudioInputStream stream = null;
	Clip clip = null;

	try {
		// Lade das File
		stream = AudioSystem.getAudioInputStream(new File(filename));
		AudioFormat format = stream.getFormat();

		// Nutze andere Kodierung
		if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
			// Non-PCM_SIGNED input is converted to big-endian signed PCM with doubled sample and
			// frame size, for example 8-bit to 16-bit.
			format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format
					.getSampleRate(), format.getSampleSizeInBits() * 2, format
					.getChannels(), format.getFrameSize() * 2, format
					.getFrameRate(), true);

			stream = AudioSystem.getAudioInputStream(format, stream);

		}
		// Buffer size is frame count times the frame size of the possibly converted format.
		DataLine.Info info = new DataLine.Info(Clip.class, stream.getFormat(),
				((int) stream.getFrameLength() * format.getFrameSize()));

		clip = (Clip) AudioSystem.getLine(info);
		clip.open(stream);
	} catch (Exception e) {
		// Any failure yields null, which playSound treats as silence.
		clip = null;
		log.error("PirVisualizer: " + e.toString());
	} finally {
		// The clip holds its own copy of the data, so the stream is no longer needed.
		try {
			if (stream != null)
				stream.close();
		} catch (java.io.IOException e) {
		}
	}
	return clip;
}

/**
 * Spielt das Geräusch mit der Id ab.
 * 
 * @param sound
 *            Wählt Geräusch aus.
 */
private void playSound(int sound) {
	// Id 1 is the alert, 0 the false alert, and any other id the interrupt clip. Rewinding to
	// frame 0 lets a clip that already played start again.
	if (sound == 1) {
		if (alertClip != null) {
			alertClip.setFramePosition(0);
			alertClip.start();
		}
	} else if (sound == 0) {
		if (falseAlertClip != null) {
			falseAlertClip.setFramePosition(0);
			falseAlertClip.start();
		}
	} else {
		if (interruptClip != null) {
			interruptClip.setFramePosition(0);
			interruptClip.start();
		}
	}
}
}
