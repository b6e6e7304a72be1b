// Stand-in for VulkanMod's TaskDispatcher: runs meshing tasks on its builder threads (here at once,
// on the caller's thread, while it has any) and queues their compile results for upload.
package net.vulkanmod.render.chunk.build.task;

import java.util.ArrayDeque;
import java.util.Queue;

import net.vulkanmod.render.chunk.ChunkArea;
import net.vulkanmod.render.chunk.WorldRenderer;

public class TaskDispatcher {
    private final Queue<CompileResult> compileResults = new ArrayDeque<>();
    private final Queue<ChunkTask> pending = new ArrayDeque<>();
    private int threads;

    public void createThreads(int count) {
        threads = count;
        while (threads > 0 && !pending.isEmpty()) {
            pending.poll().runTask();
        }
    }

    public void stopThreads() {
        threads = 0;
    }

    public int getThreadCount() {
        return threads;
    }

    public void schedule(ChunkTask task) {
        if (threads > 0) {
            task.runTask();
        }
        else {
            pending.add(task);
        }
    }

    public void addCompileResult(CompileResult result) {
        compileResults.add(result);
    }

    public Queue<CompileResult> getCompileResults() {
        return compileResults;
    }

    // uploads into the area of that index of the bound renderer
    public void doSectionUpdate(CompileResult result) {
        ChunkArea area = WorldRenderer.INSTANCE.getChunkAreaManager()
            .getChunkArea(result.renderSection.getChunkArea().index);
        if (area != null) {
            area.upload(result);
        }
    }
}
