package discovery.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows as a user would: actions run on the event thread, and the modal
 * dialogs they open are answered here. Message dialogs are acknowledged without an answer; input,
 * confirm and file dialogs each take the next answer: a String to type or choose, an Integer
 * option, or a File to choose in a file chooser.
 */
public final class Gui {

	private Gui() {
	}

	/** Writes config.xml in the working directory, as the program keeps it. */
	public static void config(File workspace, String project) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config><project>" + project
				+ "</project><workspace>" + workspace.getPath() + "</workspace></config>\n";
		Files.writeString(new File("config.xml").toPath(), xml);
	}

	/** A workspace holding the given, empty project folders, named in config.xml with the first one open. */
	public static File workspace(File dir, String... projects) throws Exception {
		File ws = new File(dir, "Discovery Projects");
		for (String p : projects)
			new File(ws, p).mkdirs();
		ws.mkdirs();
		config(ws, projects.length > 0 ? projects[0] : "");
		return ws;
	}

	static MainScreen open() throws Exception {
		AtomicReference<MainScreen> screen = new AtomicReference<>();
		run(() -> screen.set(new MainScreen(1200, 900)));
		return screen.get();
	}

	static void closeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * Runs the action on the event thread and answers its dialogs; returns the message of every
	 * dialog shown, in order. Every answer must be used.
	 */
	static List<String> run(Runnable action, Object... answers) throws Exception {
		Deque<Object> queue = new ArrayDeque<>(Arrays.asList(answers));
		List<String> messages = new ArrayList<>();
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure.set(t);
			} finally {
				done.set(true);
			}
		});
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.get()) {
			if (System.currentTimeMillis() > deadline)
				fail("the action did not finish; dialogs so far: " + messages);
			Thread.sleep(30);
			SwingUtilities.invokeAndWait(() -> answer(queue, messages));
		}
		SwingUtilities.invokeAndWait(() -> { });
		if (failure.get() != null)
			throw new AssertionError("the action threw", failure.get());
		assertTrue(queue.isEmpty(), "unused answers " + queue + "; dialogs: " + messages);
		return messages;
	}

	private static void answer(Deque<Object> queue, List<String> messages) {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog)w).isModal())
				continue;
			JFileChooser chooser = find((JDialog)w, JFileChooser.class, null);
			if (chooser != null) {
				messages.add(chooser.getDialogTitle());
				Object a = queue.poll();
				if (a instanceof File) {
					chooser.setSelectedFile((File)a);
					chooser.approveSelection();
				} else
					chooser.cancelSelection();
				continue;
			}
			JOptionPane pane = find((JDialog)w, JOptionPane.class, null);
			if (pane == null)
				continue;
			messages.add(String.valueOf(pane.getMessage()));
			if (pane.getWantsInput()) {
				Object a = queue.poll();
				if (a == null)
					fail("no answer for: " + pane.getMessage());
				if (pane.getSelectionValues() != null && !Arrays.asList(pane.getSelectionValues()).contains(a))
					fail(a + " is not offered in " + Arrays.asList(pane.getSelectionValues()));
				pane.setInputValue(a);
				pane.setValue(JOptionPane.OK_OPTION);
			} else if (pane.getOptionType() != JOptionPane.DEFAULT_OPTION) {
				Object a = queue.poll();
				if (!(a instanceof Integer))
					fail("no option for: " + pane.getMessage());
				pane.setValue(a);
			} else
				pane.setValue(JOptionPane.OK_OPTION);
		}
	}

	/** The first component of the type whose text or tool tip is label (any, if label is null). */
	static <T extends Component> T find(Container root, Class<T> type, String label) {
		Component[] children = root instanceof JMenu ? ((JMenu)root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if (type.isInstance(c) && (label == null || label.equals(text(c))
					|| c instanceof JComponent && label.equals(((JComponent)c).getToolTipText())))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container)c, type, label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static String text(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton)c).getText() : c instanceof JLabel ? ((JLabel)c).getText() : null;
	}

	/** The text of the label that names the selected task. */
	static String selectedTask(MainScreen screen) {
		for (Component c : screen.getContentPane().getComponents())
			if (c instanceof JLabel && text(c).startsWith("Currently Selected Task: "))
				return text(c).substring("Currently Selected Task: ".length());
		return fail("no selected task label");
	}

	static JTabbedPane tabs(MainScreen screen) {
		return find(screen.getContentPane(), JTabbedPane.class, null);
	}

	/** Selects tab 0 (structure), 1 (flow) or 2 (narrative) and returns its content. */
	static Container tab(MainScreen screen, int index) throws Exception {
		JTabbedPane tabs = tabs(screen);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(index));
		return (Container)tabs.getComponentAt(index);
	}

	static JMenuItem menu(MainScreen screen, String text) {
		return find(screen.getJMenuBar(), JMenuItem.class, text);
	}

	/** A palette button of a tab, or a toolbar button by its tool tip. */
	static JButton button(Container root, String label) {
		JButton b = find(root, JButton.class, label);
		assertTrue(b != null, "no button " + label);
		return b;
	}

	static List<String> click(AbstractButton b, Object... answers) throws Exception {
		return run(b::doClick, answers);
	}

	/** Presses and releases the left button (or the right one) at x, y of the component. */
	static List<String> mouse(Component c, int x, int y, boolean right, Object... answers) throws Exception {
		int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		return run(() -> {
			long now = System.currentTimeMillis();
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x, y, 1, right, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, button));
		}, answers);
	}

	static List<String> press(Component c, int x, int y, Object... answers) throws Exception {
		return mouse(c, x, y, false, answers);
	}

	/** Right-clicks at x, y and chooses the item of the pop-up menu that opens. */
	static List<String> popup(Component c, int x, int y, String item, Object... answers) throws Exception {
		mouse(c, x, y, true);
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		assertTrue(path.length > 0 && path[0] instanceof JPopupMenu, "no pop-up menu at " + x + "," + y);
		JMenuItem choice = find((JPopupMenu)path[0], JMenuItem.class, item);
		assertTrue(choice != null, "no item " + item);
		MenuSelectionManager.defaultManager().clearSelectedPath();
		return click(choice, answers);
	}

	/** Drags from one point to another with the left button held. */
	static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
		run(() -> {
			long now = System.currentTimeMillis();
			int mask = InputEvent.BUTTON1_DOWN_MASK;
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x1, y1, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, now, mask, x2, y2, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** True when a dark pixel lies within 2 pixels of x, y. */
	static boolean inked(BufferedImage image, int x, int y) {
		for (int i = x - 2; i <= x + 2; i++)
			for (int j = y - 2; j <= y + 2; j++) {
				int rgb = image.getRGB(i, j);
				if (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff) < 200)
					return true;
			}
		return false;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static MainScreen frame() {
		for (Frame f : Frame.getFrames())
			if (f instanceof MainScreen && f.isShowing())
				return (MainScreen)f;
		return fail("no main window");
	}
}
