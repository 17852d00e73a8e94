/*
 * Parses a Blockbench JSON model into a flat bone list with baked quad meshes, decoded PNG
 * textures and name-indexed animations. fromBytes decodes the UTF-8 text and hands the tree to
 * fromJson. fromJson reads textures first, so cube UVs can be normalised by each texture's uv
 * size. It then indexes elements and groups by uuid and walks the outliner depth-first through
 * BoneBuilder, which appends bones in visit order and bakes each bone's cubes into per-texture
 * vertex arrays. Bone positions in that list become the indices used to parse animations, and the
 * constructor scans every baked vertex for the radius and quad count.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Pure-Java parser for Blockbench models (.bbmodel JSON):
 *
 *   - cube elements (from[], to[], inflate, rotation[] about origin[], per-face or box uv)
 *   - textures with their uv size; texture data is a base64 PNG data URI and is decoded
 *   - outliner tree (groups and children uuids) that defines the bone hierarchy
 *   - animations, looked up by name
 *
 * Coordinates are kept in Blockbench space.
 */
public final class BlockbenchModel {

	/**
	 * Face order shared by FACE, NORMAL, the uvs arrays built in addCube and the output slots of
	 * computeFaceUvs; it is also the order in which keys are read from a cube's faces object.
	 */
	static final String[] FACES = {"north", "east", "south", "west", "up", "down"};

	// Per-face corners (0 = min, 1 = max on each axis), in the order of FACES.
	static final int[][][] FACE = {
			{{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}}, // north  (-Z)
			{{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}}, // east   (+X)
			{{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}}, // south  (+Z)
			{{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}}, // west   (-X)
			{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}}, // up     (+Y)
			{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}}, // down   (-Y)
	};
	/**
	 * Unrotated outward normal per face, indexed like FACES; addCube rotates it by the cube
	 * rotation before writing it to each vertex.
	 */
	static final float[][] NORMAL = {
			{0, 0, -1}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0},
	};

	/**
	 * Three position floats, two normalised uv floats and three normal floats per vertex, so one
	 * quad of four vertices takes 32 floats.
	 */
	static final int STRIDE = 8; // x y z u v nx ny nz

	/** Bones whose name contains this marker are flagged fullbright. */
	public static final String FULLBRIGHT = "_fullbright";

	/**
	 * Case-insensitive through the ROOT locale, so "Eye_FullBright" matches; a null name gives
	 * false.
	 */
	static boolean isFullbrightName(String name) {
		return name != null && name.toLowerCase(java.util.Locale.ROOT).contains(FULLBRIGHT);
	}

	public static final class Bone {
		final String uuid;
		final String name;
		/**
		 * Index into the model's bones list; because a parent is appended before its children,
		 * this is always smaller than the bone's own index.
		 */
		final int parent;          // -1 for a root-level bone
		final float[] origin;      // pivot (Blockbench space)
		final float[] rotation;    // degrees about origin
		final boolean hidden;      // helper part (hitbox, shadow, g_ / ob_ prefixes)
		final boolean fullbright;  // name contains FULLBRIGHT
		/**
		 * Stays null when no child cube produced a quad; slot t holds quads for texture t and is
		 * null when no face used that texture.
		 */
		float[][] mesh;            // per texture index, STRIDE floats per vertex, 4 vertices per face

		Bone(String uuid, String name, int parent, float[] origin, float[] rotation, boolean hidden) {
			this.uuid = uuid; this.name = name; this.parent = parent;
			this.origin = origin; this.rotation = rotation; this.hidden = hidden;
			this.fullbright = isFullbrightName(name);
		}

		public boolean isFullbright() { return fullbright; }
	}

	/**
	 * png stays null when the source is not a data URI or its base64 fails to decode; the entry is
	 * still kept so face texture indices line up.
	 */
	public record Texture(int uvWidth, int uvHeight, byte[] png) {
	}

	final String id;
	final List<Bone> bones;        // parents listed before their children
	final List<Texture> textures;
	/** Animations by lowercase name and, for "animation."-prefixed names, by short name. */
	final Map<String, BoneAnimation> animations;
	/** Largest vertex distance from the model origin. */
	final float radius;

	/** Looks up an animation by its short name or its full name. */
	BoneAnimation getAnimation(String name) {
		// Keys are stored lowercase, so "Walk" and "walk" both find an animation stored under
		// either its full or its short name.
		return animations.get(name.toLowerCase(java.util.Locale.ROOT));
	}

	private BlockbenchModel(String id, List<Bone> bones, List<Texture> textures,
			Map<String, BoneAnimation> animations) {
		this.id = id;
		this.bones = bones;
		this.textures = textures;
		this.animations = animations;
		float r = 0, sample;
		int quads = 0;
		for (Bone bone : bones) {
			if (bone.mesh == null) continue;
			for (float[] geom : bone.mesh) {
				if (geom == null) continue;
				// Each quad takes 4 * STRIDE = 32 floats, so a 64-float array counts as two quads.
				quads += geom.length / (STRIDE * 4);
				for (int v = 0; v < geom.length; v += STRIDE) {
					// Distance from the Blockbench origin, not the bone pivot; positions include
					// cube rotation but not bone rotation or animation.
					sample = (float) Math.sqrt(geom[v] * geom[v] + geom[v + 1] * geom[v + 1] + geom[v + 2] * geom[v + 2]);
					r = Math.max(r, sample);
				}
			}
		}
		this.radius = r;
		this.quads = quads;
	}

	/** Quad faces in all bone meshes. */
	final int quads;

	public static BlockbenchModel fromBytes(String id, byte[] json) {
		// Gson throws on malformed JSON, and getAsJsonObject throws when the top level is not an
		// object; neither is caught here.
		JsonObject root = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
		return fromJson(id, root);
	}

	public static BlockbenchModel fromJson(String id, JsonObject root) {
		// Project-wide box UV default; elements may override it with their own box_uv.
		JsonObject metaNode = getObject(root, "meta");
		boolean projectBoxUv = metaNode != null && getBoolean(metaNode, "box_uv", false);

		// Fallback uv size for textures lacking uv_width/uv_height; the int cast truncates
		// fractional values.
		int globalTw = 16, globalTh = 16;
		JsonObject res = getObject(root, "resolution");
		if (res != null) {
			globalTw = (int) getDouble(res, "width", 16);
			globalTh = (int) getDouble(res, "height", 16);
		}

		List<Texture> textures = new ArrayList<>();
		JsonArray texturesArr = getArray(root, "textures");
		if (texturesArr != null) {
			for (JsonElement element : texturesArr) {
				JsonObject texture = element.getAsJsonObject();
				byte[] png = null;
				String source = getString(texture, "source", "");
				int comma = source.indexOf(',');
				// Only data URIs are decoded, using the text after the first comma; other sources
				// leave png null.
				if (source.startsWith("data:") && comma > 0) {
					try {
						png = Base64.getDecoder().decode(source.substring(comma + 1));
					} catch (IllegalArgumentException ignored) {
					}
				}
				// A texture's own uv_width/uv_height override the project resolution.
				textures.add(new Texture(
						(int) getDouble(texture, "uv_width", globalTw),
						(int) getDouble(texture, "uv_height", globalTh),
						png));
			}
		}

		Map<String, JsonObject> elements = new HashMap<>();
		JsonArray elementsArr = getArray(root, "elements");
		if (elementsArr != null) {
			for (JsonElement element : elementsArr) {
				if (element.isJsonObject()) {
					// A missing uuid becomes the key "", and a duplicate uuid replaces the earlier
					// element.
					elements.put(getString(element.getAsJsonObject(), "uuid", ""), element.getAsJsonObject());
				}
			}
		}
		Map<String, JsonObject> groups = new HashMap<>();
		JsonArray groupsArr = getArray(root, "groups");
		if (groupsArr != null) {
			for (JsonElement element : groupsArr) {
				if (element.isJsonObject()) {
					// Lets outliner and children entries that are plain uuid strings resolve to
					// full group objects.
					groups.put(getString(element.getAsJsonObject(), "uuid", ""), element.getAsJsonObject());
				}
			}
		}

		BoneBuilder builder = new BoneBuilder(elements, groups, projectBoxUv, textures);
		JsonArray outliner = getArray(root, "outliner");
		if (outliner != null) {
			for (JsonElement root2 : outliner) {
				if (root2.isJsonObject()) {
					// Root entries become bones with parent -1; a root string is only followed
					// when it names a group, so bare cube uuids at the top level add nothing.
					builder.addBone(root2.getAsJsonObject(), -1);
				} else if (root2.isJsonPrimitive() && groups.containsKey(root2.getAsString())) {
					builder.addBone(groups.get(root2.getAsString()), -1);
				}
			}
		}

		Map<String, Integer> boneIndex = new HashMap<>();
		for (int i = 0; i < builder.bones.size(); i++) {
			// Duplicate uuids map to the last bone with that uuid; BoneAnimation.parse uses this
			// map to turn bone references into list positions.
			boneIndex.put(builder.bones.get(i).uuid, i);
		}

		Map<String, BoneAnimation> animations = new LinkedHashMap<>();
		JsonArray animationsArr = getArray(root, "animations");
		if (animationsArr != null) {
			for (JsonElement element : animationsArr) {
				if (!element.isJsonObject()) continue;
				BoneAnimation animation = BoneAnimation.parse(element.getAsJsonObject(),
						boneIndex, builder.bones.size());
				// A later animation whose lowercased name matches an earlier one replaces it.
				animations.put(animation.name.toLowerCase(java.util.Locale.ROOT), animation);
			}
			// Also expose "animation."-prefixed names by their last segment.
			for (BoneAnimation animation : List.copyOf(animations.values())) {
				String name = animation.name.toLowerCase(java.util.Locale.ROOT);
				if (!name.startsWith("animation.")) continue;
				animations.putIfAbsent(name.substring(name.lastIndexOf('.') + 1), animation);
			}
		}
		return new BlockbenchModel(id, builder.bones, textures, animations);
	}

	/** Materialises the Blockbench tree into {@link Bone}s and bakes the cube meshes. */
	static final class BoneBuilder {
		final Map<String, JsonObject> elements;
		final Map<String, JsonObject> groups;
		final boolean projectBoxUv;
		final List<Texture> textures;
		final List<Bone> bones = new ArrayList<>();

		BoneBuilder(Map<String, JsonObject> elements, Map<String, JsonObject> groups,
				boolean projectBoxUv, List<Texture> textures) {
			this.elements = elements;
			this.groups = groups;
			this.projectBoxUv = projectBoxUv;
			this.textures = textures;
		}

		/**
		 * Depth-first pre-order: the bone is appended before any child is visited, which keeps
		 * parent indices below child indices.
		 */
		void addBone(JsonObject node, int parentIndex) {
			String uuid = getString(node, "uuid", "");
			// A node without a name is an outliner stub carrying only uuid and children, so name,
			// origin, rotation and export come from the matching group.
			JsonObject properties = node.has("name") ? node : groups.getOrDefault(uuid, node);
			// A non-exported group skips its whole subtree, cubes included, and takes no index.
			if (!getBoolean(properties, "export", true)) {
				return;
			}
			String name = getString(properties, "name", "bone");
			// Captured before recursion so nested bones record this bone as their parent.
			int index = bones.size();
			Bone bone = new Bone(uuid, name, parentIndex,
					getVec3(properties, "origin"), getVec3(properties, "rotation"), isHelperName(name));
			bones.add(bone);

			JsonArray children = getArray(node, "children");
			// Children come from the node first, falling back to the group object only when the
			// two differ.
			if (children == null && properties != node) {
				children = getArray(properties, "children");
			}
			if (children == null) {
				return;
			}
			// Collects quads only from cubes directly under this bone; nested groups bake into
			// their own bones.
			List<List<float[]>> perTexture = new ArrayList<>();
			for (JsonElement child : children) {
				if (child.isJsonObject()) {
					addBone(child.getAsJsonObject(), index);
				} else if (child.isJsonPrimitive()) {
					String childUuid = child.getAsString();
					JsonObject cube = elements.get(childUuid);
					// A uuid found in both maps is treated as a cube.
					if (cube != null) {
						addCube(cube, perTexture);
					} else if (groups.containsKey(childUuid)) {
						// Groups also appear as string references in their parent's
						// children array; treat them as nested bones.
						addBone(groups.get(childUuid), index);
					}
				}
			}
			// With no quads the mesh stays null, which the constructor and callers must skip.
			if (perTexture.isEmpty()) {
				return;
			}
			// Length is the highest texture index used plus one; unused indices stay null.
			bone.mesh = new float[perTexture.size()][];
			for (int t = 0; t < perTexture.size(); t++) {
				List<float[]> quads = perTexture.get(t);
				if (quads == null || quads.isEmpty()) {
					continue;
				}
				float[] verts = new float[quads.size() * 4 * STRIDE];
				for (int q = 0; q < quads.size(); q++) {
					// Flattens the quads of one texture into a single array in insertion order.
					System.arraycopy(quads.get(q), 0, verts, q * 4 * STRIDE, 4 * STRIDE);
				}
				bone.mesh[t] = verts;
			}
		}

		/**
		 * Matches the exact names hitbox and shadow, or the g_ and ob_ prefixes, ignoring case.
		 */
		static boolean isHelperName(String name) {
			String lower = name.toLowerCase(java.util.Locale.ROOT);
			return lower.equals("hitbox")
					|| lower.equals("shadow")
					|| lower.startsWith("g_")
					|| lower.startsWith("ob_");
		}

		void addCube(JsonObject cube, List<List<float[]>> perTexture) {
			String type = getString(cube, "type", "cube");
			// Non-cube elements and cubes that are not exported or not visible add no quads.
			if (!type.equals("cube")
					|| !getBoolean(cube, "export", true) || !getBoolean(cube, "visibility", true)) {
				return;
			}
			float[] from = getVec3(cube, "from");
			float[] to = getVec3(cube, "to");
			float[] origin = getVec3(cube, "origin");
			float[] rotation = getVec3(cube, "rotation");
			float inflate = (float) getDouble(cube, "inflate", 0);

			float[] min = new float[3], max = new float[3];
			// Orders each axis so reversed from/to still works, then grows both sides by inflate:
			// from 0 to 4 with inflate 0.5 gives -0.5 to 4.5.
			for (int i = 0; i < 3; i++) {
				float a = Math.min(from[i], to[i]), b = Math.max(from[i], to[i]);
				min[i] = a - inflate;
				max[i] = b + inflate;
			}

			// JOML post-multiplies, so the resulting matrix is Rz*Ry*Rx and a transformed vector
			// is turned about X first, then Y, then Z.
			Matrix3f rotate = new Matrix3f()
					.rotateZ((float) Math.toRadians(rotation[2]))
					.rotateY((float) Math.toRadians(rotation[1]))
					.rotateX((float) Math.toRadians(rotation[0]));

			// A cube's own box_uv, even false, overrides the project default.
			boolean boxUv = cube.has("box_uv")
					? getBoolean(cube, "box_uv", false)
					: projectBoxUv;

			float[][] uvs = new float[6][];     // {u1, v1, u2, v2} in pixels
			int[] uvTexture = new int[6];      // resolved texture index per face
			int[] uvRotation = new int[6];     // quad-corner rotation in 90° steps
			if (boxUv) {
				// Box UV uses one texture for all six faces and leaves uvRotation at 0.
				float[] uvOffset = getVec2(cube, "uv_offset");
				int texture = getFaceTextureIndex(cube);
				boolean mirror = getBoolean(cube, "mirror_uv", false);
				computeFaceUvs(from, to, uvOffset, mirror, uvs);
				for (int f = 0; f < 6; f++) {
					uvTexture[f] = texture;
				}
			} else {
				JsonObject faces = getObject(cube, "faces");
				// Per-face UV without a faces object yields no quads.
				if (faces == null) {
					return;
				}
				for (int f = 0; f < 6; f++) {
					JsonObject face = getObject(faces, FACES[f]);
					if (face == null) continue;
					JsonElement texElement = face.get("texture");
					// A missing, null or boolean texture leaves the face untextured; its uvs slot
					// stays null and it is skipped below.
					if (texElement == null || texElement.isJsonNull()
							|| (texElement.isJsonPrimitive()
							&& texElement.getAsJsonPrimitive().isBoolean())) {
						continue;
					}
					// Numbers and numeric strings become the index; anything else gives -1, which
					// the bounds check below rejects.
					uvTexture[f] = (int) elementToDouble(texElement, -1);
					uvs[f] = getFloats(face, "uv", 4);
					// Normalises to quarter turns in 0..3: -90 becomes 270 and then 3; 450 becomes
					// 90 and then 1.
					uvRotation[f] = (((int) getDouble(face, "rotation", 0)) % 360 + 360) % 360 / 90;
				}
			}

			Vector3f vertex = new Vector3f(), normal = new Vector3f();
			for (int f = 0; f < 6; f++) {
				float[] uv = uvs[f];
				int texture = uvTexture[f];
				// Faces without UVs or with a texture index outside the texture list are dropped.
				if (uv == null || texture < 0 || texture >= textures.size()) {
					continue;
				}
				Texture texInfo = textures.get(texture);
				// Clamps to the texture's pixel size and normalises: u 8 on a 16-wide texture
				// gives 0.5, and u 20 clamps to 16, giving 1.0.
				float u1 = clamp(uv[0], texInfo.uvWidth) / texInfo.uvWidth;
				float v1 = clamp(uv[1], texInfo.uvHeight) / texInfo.uvHeight;
				float u2 = clamp(uv[2], texInfo.uvWidth) / texInfo.uvWidth;
				float v2 = clamp(uv[3], texInfo.uvHeight) / texInfo.uvHeight;
				// Unrotated, vertex v of FACE[f] takes quadUv[v].
				float[][] quadUv = {{u1, v1}, {u1, v2}, {u2, v2}, {u2, v1}};

				float[] quad = new float[STRIDE * 4];
				// The normal is rotated once per face; the shared vectors are reused to avoid
				// allocation per vertex.
				rotate.transform(normal.set(NORMAL[f][0], NORMAL[f][1], NORMAL[f][2]));
				for (int v = 0; v < 4; v++) {
					int[] corner = FACE[f][v];
					vertex.set(corner[0] == 1 ? max[0] : min[0],
							corner[1] == 1 ? max[1] : min[1],
							corner[2] == 1 ? max[2] : min[2]);
					// Moves to the cube pivot, rotates and moves back, so rotation happens about
					// origin, not the model origin.
					vertex.sub(origin[0], origin[1], origin[2]);
					rotate.transform(vertex);
					vertex.add(origin[0], origin[1], origin[2]);
					// Shifts which UV corner each vertex takes, wrapping with &3: with one quarter
					// turn, vertex 3 takes quadUv[0].
					float[] uvCorner = quadUv[(v + uvRotation[f]) & 3];
					int base = v * STRIDE;
					quad[base] = vertex.x;
					quad[base + 1] = vertex.y;
					quad[base + 2] = vertex.z;
					quad[base + 3] = uvCorner[0];
					quad[base + 4] = uvCorner[1];
					quad[base + 5] = normal.x;
					quad[base + 6] = normal.y;
					quad[base + 7] = normal.z;
				}
				// Pads with nulls so the texture index is a valid slot.
				while (perTexture.size() <= texture) {
					perTexture.add(null);
				}
				if (perTexture.get(texture) == null) {
					perTexture.set(texture, new ArrayList<>());
				}
				perTexture.get(texture).add(quad);
			}
		}

		static float clamp(float value, float size) {
			return Math.max(0f, Math.min(size, value));
		}

		/** Box-UV textures are per element, not per face; take the first face with a numeric index. */
		static int getFaceTextureIndex(JsonObject cube) {
			JsonObject faces = getObject(cube, "faces");
			if (faces != null) {
				for (String face : FACES) {
					JsonObject f = getObject(faces, face);
					if (f != null && f.has("texture") && f.get("texture").isJsonPrimitive()
							&& f.getAsJsonPrimitive("texture").isNumber()) {
						return f.get("texture").getAsInt();
					}
				}
			}
			return 0;
		}

		/** Box-UV layout: uv pixel coordinates of the six faces at the given uv_offset. */
		static void computeFaceUvs(float[] from, float[] to, float[] offset, boolean mirror, float[][] out) {
			// Uses the uninflated size floored to whole pixels, the epsilon absorbing float error:
			// 2.99995 becomes 3, while 3.5 becomes 3.
			float dx = (float) Math.floor(Math.abs(to[0] - from[0]) + 1e-4);
			float dy = (float) Math.floor(Math.abs(to[1] - from[1]) + 1e-4);
			float dz = (float) Math.floor(Math.abs(to[2] - from[2]) + 1e-4);
			float u = offset[0], v = offset[1];
			// {u1, v1, u2, v2} per face
			float[] north = {u + dz, v + dz, u + dz + dx, v + dz + dy};
			float[] east = {u, v + dz, u + dz, v + dz + dy};
			float[] south = {u + dz + dx + dz, v + dz, u + dz + dx + dz + dx, v + dz + dy};
			float[] west = {u + dz + dx, v + dz, u + dz + dx + dz, v + dz + dy};
			// Up and down have u1 greater than u2, so they map flipped horizontally: up here is u
			// 6..2, v 0..2.
			float[] up = {u + dz + dx, v, u + dz, v + dz};
			float[] down = {u + dz + dx + dx, v, u + dz + dx, v + dz};
			if (mirror) {
				// mirror_uv swaps the east and west rects and flips U on every face.
				float[] swapEast = east;
				east = west;
				west = swapEast;
				// Flips each rect in place; the arrays are fresh per call, so nothing outside this
				// method is changed.
				for (float[] f : new float[][]{east, north, west, south, up, down}) {
					float tmp = f[0];
					f[0] = f[2];
					f[2] = tmp;
				}
			}
			out[0] = north;  // face order matches FACES[]: north, east, south, west, up, down
			out[1] = east;
			out[2] = south;
			out[3] = west;
			out[4] = up;
			out[5] = down;
		}
	}

	static JsonObject getObject(JsonObject object, String key) {
		JsonElement element = object.get(key);
		// Returns null when the key is missing or holds anything but an object.
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
	}

	static JsonArray getArray(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
	}

	static String getString(JsonObject object, String key, String def) {
		JsonElement element = object.get(key);
		// Any primitive is read as text, so numbers come back as their string form; JSON null and
		// containers give def.
		return element != null && element.isJsonPrimitive() ? element.getAsString() : def;
	}

	/** Accepts booleans, numbers (non-zero is true) and boolean strings. */
	static boolean getBoolean(JsonObject object, String key, boolean def) {
		JsonElement element = object.get(key);
		if (element == null || !element.isJsonPrimitive()) {
			return def;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			return primitive.getAsDouble() != 0;
		}
		// Strings other than "true" in any case give false, not def.
		return Boolean.parseBoolean(primitive.getAsString());
	}

	static double getDouble(JsonObject object, String key, double def) {
		return elementToDouble(object.get(key), def);
	}

	/**
	 * Reads a number from a JSON primitive: native numbers keep their value,
	 * numeric strings parse, and booleans, blank or non-numeric strings and
	 * non-primitives fall back to {@code def}.
	 */
	static double elementToDouble(JsonElement element, double def) {
		if (element == null || !element.isJsonPrimitive()) {
			return def;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isNumber()) {
			return primitive.getAsDouble();
		}
		if (primitive.isBoolean()) {
			return def;
		}
		// Trimming lets padded numeric strings parse.
		String text = primitive.getAsString().trim();
		if (text.isEmpty()) {
			return def;
		}
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException ignored) {
			return def;
		}
	}

	static float[] getVec3(JsonObject object, String key) {
		// Missing or short arrays leave zeros and extra entries are ignored: [1, "2"] gives {1, 2,
		// 0}.
		float[] result = new float[3];
		JsonArray array = getArray(object, key);
		if (array != null) {
			for (int i = 0; i < Math.min(3, array.size()); i++) {
				result[i] = (float) elementToDouble(array.get(i), 0);
			}
		}
		return result;
	}

	static float[] getVec2(JsonObject object, String key) {
		// Same padding as getVec3 with two slots; box UV uses it for uv_offset.
		float[] result = new float[2];
		JsonArray array = getArray(object, key);
		if (array != null) {
			for (int i = 0; i < Math.min(2, array.size()); i++) {
				result[i] = (float) elementToDouble(array.get(i), 0);
			}
		}
		return result;
	}

	static float[] getFloats(JsonObject object, String key, int count) {
		// Used for face uv with count 4, so a short uv array leaves its trailing corners at 0.
		float[] result = new float[count];
		JsonArray array = getArray(object, key);
		if (array != null) {
			for (int i = 0; i < Math.min(count, array.size()); i++) {
				result[i] = (float) elementToDouble(array.get(i), 0);
			}
		}
		return result;
	}
}
