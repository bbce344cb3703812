package devicestub;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import com.badlogic.gdx.graphics.GL20;

/** Stand-in GL for running libGDX without a GPU: every call is a no-op unless listed here. */
public final class StubGL {
	private StubGL() {}

	/** method name -> number of calls, for both stand-ins. */
	public static final Map<String, Integer> calls = new ConcurrentHashMap<>();
	private static final AtomicInteger ids = new AtomicInteger(1);

	public static GL20 gl20() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, m, args) -> {
					String n = m.getName();
					switch (n) {
					case "toString": return "StubGL20";
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					default: break;
					}
					calls.merge(n, 1, Integer::sum);
					switch (n) {
					case "glCreateShader":
					case "glCreateProgram":
					case "glGenTexture":
					case "glGenBuffer":
					case "glGenFramebuffer":
					case "glGenRenderbuffer":
						// Ids are one counter for all object kinds, never reused; nothing is
						// allocated.
						return ids.getAndIncrement();
					case "glGenTextures":
					case "glGenBuffers":
					case "glGenFramebuffers":
					case "glGenRenderbuffers": {
						int count = (Integer) args[0];
						IntBuffer out = (IntBuffer) args[1];
						for (int i = 0; i < count; i++) out.put(out.position() + i, ids.getAndIncrement());
						return null;
					}
					case "glGetShaderiv":
					case "glGetProgramiv": {
						int pname = (Integer) args[1];
						IntBuffer out = (IntBuffer) args[2];
						// Compile and link always succeed here, unlike real GL, where a bad shader
						// reports false; any other pname reads 0.
						boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
						out.put(out.position(), ok ? GL20.GL_TRUE : 0); // 0 active attributes/uniforms
						return null;
					}
					case "glGetIntegerv": {
						int pname = (Integer) args[0];
						IntBuffer out = (IntBuffer) args[1];
						// Only the texture size limit reads 4096; every other integer query reads
						// 0, whatever a real driver would report.
						out.put(out.position(), pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
						return null;
					}
					case "glCheckFramebufferStatus":
						return GL20.GL_FRAMEBUFFER_COMPLETE;
					case "glGetString":
						return "stub";
					case "glGetShaderInfoLog":
					case "glGetProgramInfoLog":
						return "";
					default:
						return zero(m.getReturnType());
					}
				});
	}

	public static GL10 gl10() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, m, args) -> {
					String n = m.getName();
					switch (n) {
					case "toString": return "StubGL10";
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					default: break;
					}
					calls.merge("GL10." + n, 1, Integer::sum);
					if (n.equals("glGetString")) {
						switch ((Integer) args[0]) {
						case GL10.GL_VERSION: return "OpenGL ES 2.0 stub";
						case GL10.GL_VENDOR: return "stub vendor";
						case GL10.GL_RENDERER: return "stub renderer";
						case GL10.GL_EXTENSIONS: return "";
						default: return "";
						}
					}
					return zero(m.getReturnType());
				});
	}

	private static Object zero(Class<?> r) {
		if (r == boolean.class) return false;
		if (r == int.class) return 0;
		if (r == long.class) return 0L;
		if (r == float.class) return 0f;
		if (r == double.class) return 0d;
		if (r == short.class) return (short) 0;
		if (r == byte.class) return (byte) 0;
		if (r == char.class) return (char) 0;
		return null;
	}
}
