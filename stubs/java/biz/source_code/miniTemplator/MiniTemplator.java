/*
 * Small working replacement of MiniTemplator (biz.source_code.miniTemplator), written from the app's
 * calls; not the original library. Template syntax (a subset of MiniTemplator's):
 *   variables  ${name}
 *   blocks     <!-- $BeginBlock name --> ... <!-- $EndBlock name -->   (nested blocks allowed; the name
 *              after $EndBlock may be left out)
 * setVariable on a name the template does not contain throws VariableNotDefinedException; addBlock on an
 * unknown block throws BlockNotDefinedException. A block appears in the output once per addBlock, with the
 * variable values (and the instances of its sub-blocks added so far) at the time of that addBlock. The
 * main (outermost) part is output once by generateOutput(). Variables never set render empty.
 */
package biz.source_code.miniTemplator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** HTML 模板引擎（变量与块） */
public class MiniTemplator {
	/**
	 * Only ${name} variables and $BeginBlock/$EndBlock markers are tokens here, so other
	 * MiniTemplator commands such as $if conditions or $Include are not matched and pass through
	 * into the output as plain text.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"\\$\\{([\\w.\\-]+)\\}|<!--\\s*\\$(BeginBlock|EndBlock)\\b\\s*([\\w.\\-]*)\\s*-->");

	/** 模板语法错误 */
	public static class TemplateSyntaxException extends RuntimeException {
		public TemplateSyntaxException(String msg) {
			super("Syntax error in template: " + msg);
		}
	}

	/** 模板中没有该变量 */
	public static class VariableNotDefinedException extends RuntimeException {
		public VariableNotDefinedException(String variableName) {
			super("Variable \"" + variableName + "\" not defined in template.");
		}
	}

	/** 模板中没有该块 */
	public static class BlockNotDefinedException extends RuntimeException {
		public BlockNotDefinedException(String blockName) {
			super("Block \"" + blockName + "\" not defined in template.");
		}
	}

	/** 块定义：由文字（String）、变量（Var）和子块（Block）组成 */
	private static class Block {
		final String mName;
		final List<Object> mParts = new ArrayList<Object>();

		Block(String name) {
			mName = name;
		}
	}

	private static class Var {
		final String mName;

		Var(String name) {
			mName = name;
		}
	}

	private final Block mMain;
	private final Map<String, List<Block>> mBlocks;
	private final Set<String> mVariableNames;
	private final Map<String, String> mValues = new HashMap<String, String>();
	/** 每个块已添加、尚未并入父块的实例输出 */
	private final Map<Block, StringBuilder> mAdded = new HashMap<Block, StringBuilder>();

	/**
	 * 读取并解析模板文件（UTF-8）
	 * @param templateFileName 模板文件路径
	 */
	public MiniTemplator(String templateFileName) throws IOException {
		mMain = new Block(null);
		mBlocks = new HashMap<String, List<Block>>();
		mVariableNames = new HashSet<String>();
		parse(new String(Files.readAllBytes(new File(templateFileName).toPath()), StandardCharsets.UTF_8));
	}

	private MiniTemplator(MiniTemplator parsed) {
		mMain = parsed.mMain;
		mBlocks = parsed.mBlocks;
		mVariableNames = parsed.mVariableNames;
	}

	/** 解析模板文字为块、变量与文字 */
	private void parse(String text) {
		List<Block> stack = new ArrayList<Block>();
		stack.add(mMain);
		Matcher m = TOKEN.matcher(text);
		int last = 0;
		while (m.find()) {
			Block current = stack.get(stack.size() - 1);
			current.mParts.add(text.substring(last, m.start()));
			last = m.end();
			if (m.group(1) != null) {
				current.mParts.add(new Var(m.group(1)));
				mVariableNames.add(m.group(1));
			} else if ("BeginBlock".equals(m.group(2))) {
				if (m.group(3).length() == 0) {
					throw new TemplateSyntaxException("$BeginBlock without a name");
				}
				Block block = new Block(m.group(3));
				current.mParts.add(block);
				if (!mBlocks.containsKey(block.mName)) {
					mBlocks.put(block.mName, new ArrayList<Block>());
				}
				mBlocks.get(block.mName).add(block);
				stack.add(block);
			} else {
				if (current == mMain) {
					throw new TemplateSyntaxException("$EndBlock without $BeginBlock");
				}
				if (m.group(3).length() > 0 && !m.group(3).equals(current.mName)) {
					throw new TemplateSyntaxException("$EndBlock " + m.group(3) + " closes block " + current.mName);
				}
				stack.remove(stack.size() - 1);
			}
		}
		if (stack.size() > 1) {
			throw new TemplateSyntaxException("block " + stack.get(stack.size() - 1).mName + " is not closed");
		}
		mMain.mParts.add(text.substring(last));
	}

	/** 复制一个共享已解析模板、变量与块都清空的实例 */
	public MiniTemplator cloneReset() {
		return new MiniTemplator(this);
	}

	/** 设置变量值（null 输出为空） */
	public void setVariable(String variableName, String variableValue) {
		if (!mVariableNames.contains(variableName)) {
			throw new VariableNotDefinedException(variableName);
		}
		mValues.put(variableName, variableValue);
	}

	/** 设置整数变量值 */
	public void setVariable(String variableName, int variableValue) {
		setVariable(variableName, String.valueOf(variableValue));
	}

	/** 添加一个块实例：按当前变量值与已添加的子块生成 */
	public void addBlock(String blockName) {
		List<Block> blocks = mBlocks.get(blockName);
		if (blocks == null) {
			throw new BlockNotDefinedException(blockName);
		}
		for (Block block : blocks) {
			StringBuilder out = mAdded.get(block);
			if (out == null) {
				out = new StringBuilder();
				mAdded.put(block, out);
			}
			render(block, out);
		}
	}

	/** 生成输出 */
	public String generateOutput() {
		StringBuilder out = new StringBuilder();
		render(mMain, out);
		return out.toString();
	}

	/** 按当前变量值输出块，子块取其已添加的实例（之后清空，归入本实例） */
	private void render(Block block, StringBuilder out) {
		for (Object part : block.mParts) {
			if (part instanceof String) {
				out.append((String) part);
			} else if (part instanceof Var) {
				String value = mValues.get(((Var) part).mName);
				if (value != null) {
					out.append(value);
				}
			} else {
				StringBuilder sub = mAdded.remove(part);
				if (sub != null) {
					out.append(sub);
				}
			}
		}
	}
}
